package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ChatMessageParser;
import com.lorvara.android.zface.parser.ChatMessageParser.ChatMessageModel;
import com.lorvara.android.zface.parser.ConsultHistoryListParser;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser;
import com.lorvara.android.zface.parser.NoReadChatListParser;
import com.lorvara.android.zface.parser.OrgListDetailParser;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.utils.DateUtil;
import com.lorvara.android.zface.utils.Expressions;
import com.lorvara.android.zface.utils.MMAlert;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.VoiceButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 在线咨询：与医院就某个项目的对话（文字、表情、图片、语音）
 */
public class FmConsultOnlineFormFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView mListView;
	private View loadMoreLinear;
	private EditText edtSms;
	private VoiceButton btnVoiceInput;
	private CheckBox chkInputType;
	private View faceRela;
	private ImageView[] pageSelects = new ImageView[4];
	private List<ChatMessageModel> mData = new ArrayList<ChatMessageModel>();
	private MyAdapter mMyAdapter = new MyAdapter();

	private String hospitalId;
	private String hospitalName = "";
	private String itemId = "0";// 0 为不分项目的咨询
	private String itemName = "";
	private int haveId = 0;// 0 为尚无对话，发出第一条消息后由服务器给出

	private int pageSize = 20;

	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;
	private String fileName = "";

	// 定时取医院新回复的消息
	private Handler mRefreshHandler = new Handler();
	private Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			BaseAjaxParams aj = getChatParams();
			new FinalHttp().get("http://api.consult.example:81/androidv20/GetNoReadChatList.ashx", aj,
					new NoReadCallBack());
		}
	};

	/**
	 * 咨询记录、首页广告、美丽圈、书刊传来的对话，或医院（机构列表、医院主页、基本信息、机构详情）
	 */
	@SuppressWarnings("deprecation")
	public void setData(Object obj) {
		if (obj instanceof ConsultHistoryListParser.ConsultHistoryListModel) {
			ConsultHistoryListParser.ConsultHistoryListModel model = (ConsultHistoryListParser.ConsultHistoryListModel) obj;
			hospitalId = model.hospitalId;
			hospitalName = model.hospitalName;
			itemId = model.itemId;
			itemName = model.itemName;
			haveId = model.haveId;
		} else if (obj instanceof OrgListParser.OrgListModel) {
			hospitalId = ((OrgListParser.OrgListModel) obj).id;
			hospitalName = ((OrgListParser.OrgListModel) obj).showName;
		} else if (obj instanceof HospitalBasicDetailParser.HospitalBasicDetail) {
			hospitalId = ((HospitalBasicDetailParser.HospitalBasicDetail) obj).id;
			hospitalName = ((HospitalBasicDetailParser.HospitalBasicDetail) obj).showName;
		} else if (obj instanceof OrgListDetailParser.OrgListDetailModel) {
			hospitalId = ((OrgListDetailParser.OrgListDetailModel) obj).id;
			hospitalName = ((OrgListDetailParser.OrgListDetailModel) obj).showName;
		}
	}

	private VoiceButton.VoiceFinish mVoiceFinish = new VoiceButton.VoiceFinish() {

		@Override
		public void onVoiceFinish(VoiceButton.VoiceModel vm) {
			sendMessage("", null, vm);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consult_onlineform_fragment, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		View header = inflater.inflate(R.layout.head_consultonline_headerview, null);
		loadMoreLinear = header.findViewById(R.id.loadMoreLinear);
		header.findViewById(R.id.loadMore).setOnClickListener(this);
		mListView.addHeaderView(header);
		mListView.setAdapter(mMyAdapter);

		edtSms = (EditText) view.findViewById(R.id.edtSms);
		btnVoiceInput = (VoiceButton) view.findViewById(R.id.btnVoiceInput);
		btnVoiceInput.setVoiceFinis(mVoiceFinish);
		faceRela = view.findViewById(R.id.face_rela);
		view.findViewById(R.id.sendFace).setOnClickListener(this);
		view.findViewById(R.id.imgTakePic).setOnClickListener(this);
		view.findViewById(R.id.btnSend).setOnClickListener(this);

		// 文字或语音输入
		chkInputType = (CheckBox) view.findViewById(R.id.chkInputType);
		chkInputType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnVoiceInput.setVisibility(View.GONE);
					edtSms.setVisibility(View.VISIBLE);
					Utils.setInputMethod(mMainActivity, edtSms, true);
				} else {
					edtSms.setVisibility(View.GONE);
					faceRela.setVisibility(View.GONE);
					btnVoiceInput.setVisibility(View.VISIBLE);
					// 录音的弹出框要以有焦点的控件定位
					btnVoiceInput.requestFocus();
					Utils.setHideInputMethod(mMainActivity);
				}
			}
		});

		// 表情页
		pageSelects[0] = (ImageView) view.findViewById(R.id.page1_select);
		pageSelects[1] = (ImageView) view.findViewById(R.id.page2_select);
		pageSelects[2] = (ImageView) view.findViewById(R.id.page3_select);
		pageSelects[3] = (ImageView) view.findViewById(R.id.page4_select);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(new FacePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < pageSelects.length; i++) {
					pageSelects[i].setImageResource(i == position ? R.drawable.page_focused
							: R.drawable.page_unfocused);
				}
			}
		});

		setBack(view);
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), itemName == null || itemName.equals("") ? hospitalName
				: hospitalName + "-" + itemName);
		reloadList();
	}

	private BaseAjaxParams getChatParams() {
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("userId", mMainActivity.getLoginUserId());
		aj.put("haveId", haveId + "");
		aj.put("hospitalId", hospitalId);
		aj.put("itemId", itemId);
		return aj;
	}

	/**
	 * 取对话的消息：先取最新的一页，再往前取比已显示的最早一条更早的；服务器同时把对话记为已读
	 */
	private void reloadList() {
		BaseAjaxParams aj = getChatParams();
		aj.put("pageSize", pageSize + "");
		aj.put("rowNumber", (mData.size() == 0 ? 0 : mData.get(0).RowNumber) + "");
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		new FinalHttp().get("http://api.consult.example:81/androidv20/GetChatDetailList.ashx", aj, new CallBack(mData.size() == 0));
	}

	private class CallBack extends AjaxCallBack<String> {
		private boolean first;

		public CallBack(boolean first) {
			this.first = first;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			ChatMessageParser parser = new ChatMessageParser();
			List<ChatMessageModel> list = (List<ChatMessageModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				loadMoreLinear.setVisibility(list.size() < pageSize ? View.GONE : View.VISIBLE);
				if (list.size() > 0) {
					haveId = Integer.parseInt(list.get(0).HaveID);
				}
				mData.addAll(0, list);
				mMyAdapter.notifyDataSetChanged();
				if (first) {
					mListView.setSelection(mListView.getCount() - 1);
					mRefreshHandler.postDelayed(mRefreshRunnable, 10000);
				} else {
					mListView.setSelection(list.size());
				}
			} else {
				Utils.Toast(mMainActivity, parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			Utils.Toast(mMainActivity, getResources().getString(R.string.afinal_errnet));
		}
	}

	private class NoReadCallBack extends AjaxCallBack<String> {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (isDestoryView) {
				return;
			}
			NoReadChatListParser parser = new NoReadChatListParser();
			List<ChatMessageModel> list = (List<ChatMessageModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE && list.size() > 0) {
				for (ChatMessageModel model : list) {
					model.ChatTime = DateUtil.getNowDate();
				}
				mData.addAll(list);
				mMyAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
			}
			mRefreshHandler.postDelayed(mRefreshRunnable, 10000);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isDestoryView) {
				return;
			}
			mRefreshHandler.postDelayed(mRefreshRunnable, 10000);
		}
	}

	/**
	 * 发送一条消息：文字（含表情）、图片或语音；先显示为发送中
	 */
	private void sendMessage(String content, File picture, VoiceButton.VoiceModel voice) {
		ChatMessageModel model = new ChatMessageModel();
		model.FromPerson = mMainActivity.getLoginUserId();
		model.ChatContent = content;
		model.Picture = picture == null ? "" : picture.getPath();
		model.ChatRadio = voice == null ? "" : voice.file.getPath();
		model.RadioDuration = voice == null ? 0 : voice.radioTime;
		model.ChatTime = DateUtil.getNowDate();
		mData.add(model);
		mMyAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);

		BaseAjaxParams aj = getChatParams();
		aj.put("chatContent", content);
		try {
			if (picture != null) {
				aj.put("imgData", picture);
			}
			if (voice != null) {
				aj.put("radioData", voice.file);
				aj.put("radioDuration", voice.radioTime + "");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		new FinalHttp().post("http://api.consult.example:81/androidv20/AddChatMessage.ashx", aj, new SendCallBack(model));
	}

	private class SendCallBack extends AjaxCallBack<String> {
		private ChatMessageModel model;

		public SendCallBack(ChatMessageModel model) {
			this.model = model;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (isDestoryView) {
				return;
			}
			ChatMessageParser parser = new ChatMessageParser();
			List<ChatMessageModel> list = (List<ChatMessageModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE && list.size() > 0) {
				haveId = Integer.parseInt(list.get(0).HaveID);
				mData.set(mData.indexOf(model), list.get(0));
			} else {
				model.sendState = -1;
				Utils.Toast(mMainActivity, parser.error);
			}
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isDestoryView) {
				return;
			}
			model.sendState = -1;
			mMyAdapter.notifyDataSetChanged();
			Utils.Toast(mMainActivity, getResources().getString(R.string.afinal_errnet));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			String content = edtSms.getText().toString();
			if (content.equals("")) {
				Utils.Toast(mMainActivity, "请输入内容");
				return;
			}
			edtSms.setText("");
			faceRela.setVisibility(View.GONE);
			sendMessage(content, null, null);
			break;
		case R.id.sendFace:
			chkInputType.setChecked(true);
			Utils.setHideInputMethod(mMainActivity);
			faceRela.setVisibility(faceRela.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.loadMore:
			reloadList();
			break;
		case R.id.imgTakePic:
			MMAlert.showAlert(mMainActivity, new MMAlert.OnClickChildView() {
				@Override
				public void onSelectedChanged(int id) {
					if (id == R.id.btnCamer) {
						File fileOut = getOutFile();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOut));
						startActivityForResult(intent, CAMERA_RESULT);
					} else if (id == R.id.btnPhoto) {
						Intent i = new Intent(Intent.ACTION_PICK, null);
						i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(i, PHOTO_RESULT);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	// 播放语音
	private View.OnClickListener onClickVoice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnVoiceInput.playRecorder(v.getTag().toString());
		}
	};

	// 表情名 [em_N] 在输入框里显示为图片
	private void insertFace(String name, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		SpannableString ss = new SpannableString(name);
		ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edtSms.getText().insert(edtSms.getSelectionStart(), ss);
	}

	// Expressions.replyFace 把 [em_N] 换成 <img src="资源id">
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private class FacePagerAdapter extends PagerAdapter {
		private int[] layouts = { R.layout.grid1, R.layout.grid2, R.layout.grid3, R.layout.grid4 };
		private int[][] imgs = { Expressions.expressionImgs1, Expressions.expressionImgs2,
				Expressions.expressionImgs3, Expressions.expressionImgs4 };
		private String[][] names = { Expressions.expressionImgNames1, Expressions.expressionImgNames2,
				Expressions.expressionImgNames3, Expressions.expressionImgNames4 };

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			GridView gridView = (GridView) LayoutInflater.from(mMainActivity).inflate(layouts[position], null);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int img : imgs[position]) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", img);
				items.add(map);
			}
			gridView.setAdapter(new SimpleAdapter(mMainActivity, items, R.layout.singleexpression,
					new String[] { "image" }, new int[] { R.id.image }));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					insertFace(names[position][index], imgs[position][index]);
				}
			});
			container.addView(gridView);
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 图片按行异步显示，行不复用，免得图片落到别的消息上
			convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listitem_online_consult, null);
			ChatMessageModel model = mData.get(position);
			// 医院的消息 FromPerson 为 "0"（未读列表里没有这个字段）
			boolean mine = mMainActivity.getLoginUserId().equals(model.FromPerson);
			convertView.findViewById(R.id.linearLayoutLeft).setVisibility(mine ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.linearLayoutRight).setVisibility(mine ? View.VISIBLE : View.GONE);
			TextView txtTime = (TextView) convertView.findViewById(mine ? R.id.txtRightTime : R.id.txtLeftTime);
			TextView txtContent = (TextView) convertView.findViewById(mine ? R.id.txtRight : R.id.txtLeft);
			txtTime.setText(model.ChatTime);
			if (model.Picture != null && !model.Picture.equals("")) {
				int size = (int) (120 * mMainActivity.getResources().getDisplayMetrics().density);
				txtContent.setWidth(size);
				txtContent.setHeight(size);
				mMainActivity.mFinalBitmap.display(txtContent, model.Picture, size, size);
			} else if (model.ChatRadio != null && !model.ChatRadio.equals("")) {
				txtContent.setText("语音 " + model.RadioDuration + "秒");
				txtContent.setTag(model.ChatRadio);
				txtContent.setOnClickListener(onClickVoice);
			} else {
				txtContent.setText(Html.fromHtml(Expressions.replyFace(model.ChatContent), imageGetter, null));
			}
			if (mine) {
				TextView txtSendState = (TextView) convertView.findViewById(R.id.txtSendState);
				if (model.sendState == 0) {
					txtSendState.setVisibility(View.VISIBLE);
					txtSendState.setText("发送中");
				} else if (model.sendState == -1) {
					txtSendState.setVisibility(View.VISIBLE);
					txtSendState.setText("发送失败");
				}
			}
			return convertView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {
				sendMessage("", new File(fileName), null);
			} else if (requestCode == PHOTO_RESULT) {
				// 获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = mMainActivity.managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				sendMessage("", new File(cursor.getString(column_index)), null);
			}
		}
	}

	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);
		fileName = fileDir + System.currentTimeMillis() + ".jpg";
		File file = new File(fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
	}
}
