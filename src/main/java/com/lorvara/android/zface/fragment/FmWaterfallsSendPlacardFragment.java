/*
 * Lets the user write a post for one waterfall item and upload it together with one to three
 * pictures. Pictures come from the gallery or the camera through onClick and onActivityResult, and
 * each becomes a thumbnail in mLinearlayoutExImages whose tag holds its file path. The publish
 * button reads those tags back into the request, so the thumbnail strip is the only record of the
 * chosen files. setData(model) must run before publishing because the request uses the model's id
 * and name. CallBack handles the server reply and closes the screen on success.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.WaterfallsItemParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExMImage;
import com.lorvara.android.zface.views.TitleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发贴*
 */
public class FmWaterfallsSendPlacardFragment extends BaseFragment implements View.OnClickListener {
	private EditText edtTitle, edtContent;
	private Button btnTakeCamer, btnTakePic;
	private LinearLayout mLinearlayoutExImages,linearlayoutPics;
	CheckBox chkBokInputType;
	private WaterfallsItemParser.WaterfallsItemModel model;
	/**
	 * Focusing the title ticks the checkbox, and its change listener then shows the content editor
	 * and hides the picture strip.
	 */
	View.OnFocusChangeListener oncChangeListener=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			chkBokInputType.setChecked(true);
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waterfalls_sendplacard_fragment, null);
		edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		edtContent = (EditText) view.findViewById(R.id.edtContent);
		btnTakeCamer = (Button) view.findViewById(R.id.btnTakeCamer);
		btnTakePic = (Button) view.findViewById(R.id.btnTakePic);
		btnTakePic.setOnClickListener(this);
		btnTakeCamer.setOnClickListener(this);
		mLinearlayoutExImages = (LinearLayout) view.findViewById(R.id.linearlayoutExImages);
		linearlayoutPics=(LinearLayout) view.findViewById(R.id.linearlayoutPics);
		setBack(view);
		edtTitle.setOnFocusChangeListener(oncChangeListener);
		setMenu(view, "发表", new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View v) {
				// An empty title stops the post before any request is built; a title of only
				// spaces has non-zero length and passes.
				if (edtTitle.getText().toString().length() ==0) {
					Utils.Toast(mMainActivity, "标题不允许为空");
				} else {
					BaseAjaxParams aj = new BaseAjaxParams();
					aj.put("itemId", model.id + "");
					aj.put("userId", mMainActivity.getLoginUserId());
					aj.put("nickname", mMainActivity.getUserName());
					aj.put("userImage", mMainActivity.getUserHeadImg());
					aj.put("title", edtTitle.getText().toString());
					aj.put("tag", model.name);
					aj.put("content", edtContent.getText().toString());
					// Each thumbnail's tag becomes a numbered file part, so two thumbnails are
					// sent as image1 and image2; with none the post is refused and no request is
					// sent.
					int len = mLinearlayoutExImages.getChildCount();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							try {
								String filePath= mLinearlayoutExImages.getChildAt(i).getTag().toString();
								File file = new File(filePath);
								aj.put("image" + (i + 1), file);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						}
						// The dialog is shown just before posting, and CallBack dismisses it on
						// both success and failure.
						showProgressDialog(R.string.progress_title, R.string.progress_message);
						new FinalHttp().post("http://api.forum.example:81/androidv22/AddWaterfall.ashx", aj, new CallBack());
					} else {
						Utils.Toast(mMainActivity, "至少有添加一张图片");
					}
				}
			}
		});
		chkBokInputType=(CheckBox)view.findViewById(R.id.chkInputType);
		// The checkbox switches between typing content, with the keyboard raised, and the picture
		// strip, with the keyboard hidden.
		chkBokInputType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					edtContent.setVisibility(View.VISIBLE);
					linearlayoutPics.setVisibility(View.GONE);
					Utils.setInputMethod(mMainActivity, edtContent, true);
				}else{
					edtContent.setVisibility(View.GONE);
					linearlayoutPics.setVisibility(View.VISIBLE);
					Utils.setHideInputMethod(mMainActivity);
				}
			}
		});
		return view;
	}

	/**
	 * Stores the item the post belongs to; the publish handler dereferences it.
	 */
	public void setData(WaterfallsItemParser.WaterfallsItemModel model) {
		this.model = model;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "发贴");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTakePic:// 选取相片
			// The limit of three is checked before launching the picker, so a fourth picture is
			// never requested.
			if (mLinearlayoutExImages.getChildCount() == 3){
				Utils.Toast(mMainActivity, "不能超过3张图片");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_RESULT);
			break;
		case R.id.btnTakeCamer:// 拍照
			if (mLinearlayoutExImages.getChildCount() == 3){
				Utils.Toast(mMainActivity, "不能超过3张图片");
				return;
			}
			// getOutFile also records the path in fileName, which the camera result later reads,
			// so it must run before the capture intent starts.
			File fileOut = getOutFile();
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//实例消息捕获意图
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOut));//指定保存地址
			startActivityForResult(intent2, CAMERA_RESULT);//启动意图

			break;
		default:
			break;
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;
	private String fileName = "";

	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);
		// The current time in milliseconds makes each capture name unique, giving for example the
		// storage directory followed by 42temp.jpg when the clock reads 42.
		fileName = fileDir + System.currentTimeMillis() + "temp.jpg";
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The camera writes to the file named when capture started, so the stored fileName is
			// used and the returned intent is not read.
			if (requestCode == CAMERA_RESULT) {
				addView(fileName);
			} else if (requestCode == PHOTO_RESULT) {
				// The gallery returns a content Uri, which is turned into a file path through the
				// media DATA column of the first row.
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = mMainActivity.managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				addView(path);
			}
		}
	}

	private void addView(String path) {
		ExMImage exMImage = new ExMImage(mMainActivity);
		exMImage.setPicPath(path, mMainActivity.mFinalBitmap);
		// The tag carries the path that the publish handler uploads.
		exMImage.setTag(path);
		exMImage.setDelListener(new ExMImage.Del() {
			@Override
			public void DelImgListener(ExMImage img) {
				// Removing a thumbnail drops its file from the upload and frees a slot under the
				// limit of three.
				mLinearlayoutExImages.removeView(img);
			}
		});
		mLinearlayoutExImages.addView(exMImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The reply's Error object holds ErrorCode and ErrorDetail; the view flag stops toasts and
	 * navigation once the view is gone.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView == false) {
				try {
					JSONObject obj = new JSONObject(t);
					if (obj != null) {
						JSONObject objError = obj.getJSONObject("Error");
						int code = objError.getInt("ErrorCode");
						// Only on success does control reach the refresh broadcast and the
						// back-stack pop; a failure shows ErrorDetail and leaves the form filled.
						if (code == BaseParser.SUCCESS_CODE) {
							Utils.Toast(mMainActivity, "发表成功");
						} else {
							Utils.Toast(mMainActivity, objError.optString("ErrorDetail"));
							return;
						}
					}
					// The broadcast asks the waterfall list to reload so the new post shows once
					// this screen closes.
					Intent intent = new Intent(FmWaterfallsFrgment.ACTION_WATERFALLS_REFRESH);
					mMainActivity.sendBroadcast(intent);
					getFragmentManager().popBackStackImmediate();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.Toast(mMainActivity, "服务器返回数据格式出错");
				}

			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView == false) {
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}

	}
}
