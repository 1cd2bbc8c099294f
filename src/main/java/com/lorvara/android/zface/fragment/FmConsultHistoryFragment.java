/*
 * Shows a personal center page: a header with the user's name, avatar, tier badge and gold count,
 * above a paged list of past consultations. Broadcasts sent to the host activity trigger a list
 * reload from page one, a header refresh, or a re-fetch of gold and attention counts. setData
 * wires the adapter, item clicks and scroll-to-end paging, then starts all three loads. List pages
 * are requested 30 at a time: page one is first drawn from a local cache, then replaced by the
 * server reply, and later pages are appended. In edit mode each row shows a delete button that
 * sends a removal request and drops the row on success.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultHistoryListParser;
import com.lorvara.android.zface.parser.ConsultHistoryListParser.ConsultHistoryListModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 *<p>我的咨询</p>
 *
 */
public class FmConsultHistoryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Flipped by the title button; getView reads it to show either the delete button or the date,
	 * and item clicks are ignored while it is true.
	 */
	private boolean isEditModel = false;  //是否是编辑模式
	private RTPullListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Backing list for MyAdapter: replaced wholesale by the cached page in reloadData, and cleared
	 * or appended to by CallBack.
	 */
	private List<ConsultHistoryListModel> mData = new ArrayList<ConsultHistoryListParser.ConsultHistoryListModel>();
	
	public static final String ACTION_CONSULT_HISTORY = "com.lorvara.android.zface.consultHistory";
	public static final String ACTION_UPD_USERINFO = "com.lorvara.android.zface.updUserinfo";

	public static final String ACTION_UPD_USERUSANDATT = "com.lorvara.android.zface.updUserUSANDATT";
	/**
	 * Clears the push notification whose id arrives in the "NotifactionId" extra (0 if absent),
	 * then restarts paging at page one so the new message shows at once.
	 */
	private BroadcastReceiver consultHistoryReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CONSULT_HISTORY)) {
				JPushInterface.clearNotificationById(mMainActivity, intent.getIntExtra("NotifactionId", 0));

				pageNumber = 1;
				hasMore = true;
				reloadData();
				mMainActivity.setNewMsg(false);
			}
		}
	};
	
	private BroadcastReceiver updUserinfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_UPD_USERINFO)) {
				reloadPersonData();
			}
		}
	};
	
	private BroadcastReceiver updUserUSANDATTReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_UPD_USERUSANDATT)) {
				reloadMyUSAndAtt();
			}
		}
	};
	
	/**
	 * Each receiver registered here is removed in onDestroy; the two lists must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONSULT_HISTORY);
		mMainActivity.registerReceiver(consultHistoryReceiver , filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_UPD_USERINFO);
		mMainActivity.registerReceiver(updUserinfoReceiver , filter1);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ACTION_UPD_USERUSANDATT);
		mMainActivity.registerReceiver(updUserUSANDATTReceiver , filter2);
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.unregisterReceiver(consultHistoryReceiver);
		mMainActivity.unregisterReceiver(updUserinfoReceiver);
		mMainActivity.unregisterReceiver(updUserUSANDATTReceiver);
	};
	
	
	private TextView personName;
	private ImageView personHead,personVipImg;
	private TextView myUsTxt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consulthistory, null);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		View header = LayoutInflater.from(mMainActivity).inflate(R.layout.consulthistory_head, null);
		// Data rows follow the header rows, so the click handler and scroll listener shift list
		// positions by a fixed count to reach mData.
		mListView.addHeaderView(header, null, false);
		setMenu(view, "编辑", new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View v) {
				// notifyDataSetInvalidated makes the list rebuild its rows, so getView re-reads
				// isEditModel and swaps delete buttons and dates on every visible row.
				isEditModel = !isEditModel;
				if (isEditModel) {
					((Button)v).setText("完成");
				}else {
					((Button)v).setText("编辑");
				}
				if (mMyAdapter != null) {
					mMyAdapter.notifyDataSetInvalidated();
					mListView.postInvalidate();
				}
			}
			
		});
		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page one; hasMore is reset so scroll paging works
				// again after an earlier short page.
				pageNumber = 1;
				hasMore = true;
				reloadData();
			}
		});
		personName = (TextView) view.findViewById(R.id.person_name);
		myUsTxt = (TextView) view.findViewById(R.id.myUsTxt);
		personHead = (ImageView) view.findViewById(R.id.head_img);
		personVipImg = (ImageView) view.findViewById(R.id.person_vip_img);
		
		view.findViewById(R.id.rela1).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela1:
			// Passes the last fetched counts, which stay 0 until CallMyUSAndAtt has succeeded
			// once.
			mMainActivity.addFmUserInfoFragment(totalGoldNum,myAttNum);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void setData() {
		setTitle(getView(), "个人中心");
		
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isEditModel) {
					// Subtracting 2 maps the list position to the mData index. Setting readState
					// hides the unread badge on redraw before the chat opens.
					ConsultHistoryListModel data = mData.get(position - 2);
					if (data != null) {
						data.readState = true;
						mMyAdapter.notifyDataSetChanged();
						mMainActivity.addFragmentOfOnlineConsult(data);
						mMainActivity.setNewMsg(true);
					}
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last data row visible. With 30
				// rows and two leading rows, the last data row sits at position 31, which is
				// getCount() + 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == (mMyAdapter.getCount() + 1)
						&& hasMore) {
					reloadData();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// The three requests are independent and may finish in any order.
		reloadData();
		reloadPersonData();
		reloadMyUSAndAtt();
	}
	
	/**
	 * pageNumber is the next page to request and only advances on a successful reply. hasMore
	 * turns false once a page returns fewer than 30 rows.
	 */
	private int pageNumber = 1;
	private boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for again
	// at the list's end, or one a refresh overtook) would be appended to it.
	private CallBack mCallBack;
	private void reloadData() {
		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_MYCONSULT_HISTORY);
		// The cache is shown only for page one, to fill the list before the network answers;
		// CallBack later clears these rows and refills them from the reply.
		if (cache != null && pageNumber == 1) {
			String data = cache.getCacheData();
			ConsultHistoryListParser parser = new ConsultHistoryListParser();
			mData = (List<ConsultHistoryListModel>) parser.parser(data);
			mMyAdapter.notifyDataSetChanged();
		}
		String userId = mMainActivity.getLoginUserId();
		// A user id of "-1" sends no request and hands control to the activity's login check
		// instead.
		if ("-1".equals(userId)) {
			mMainActivity.checkUserLogin();
		}else {
			BaseAjaxParams ajp = new BaseAjaxParams();
			ajp.put("userId", userId);
			ajp.put("pageSize", "30");
			ajp.put("pageNumber", pageNumber + "");
			// mCallBack is set before posting, so CallBack can drop any reply that is not from the
			// newest request.
			mCallBack = new CallBack();
			new FinalHttp().post("http://api.consult.example:81/androidv20/GetMyConsultList.ashx", ajp, mCallBack);
		}
	}
	
	public void reloadPersonData(){
		//检测赋值
		if (mMainActivity.getUserState() != -10){
			String username = mMainActivity.getUserName();
			String headimg = mMainActivity.getUserHeadImg();
			personName.setText(username);
			mMainActivity.mFinalBitmap.display(personHead, headimg);
		}else{
			personName.setText("亲，您还未注册");
		}
	}
	
	private void reloadMyUSAndAtt(){
		BaseAjaxParams ajp = new BaseAjaxParams();
		ajp.put("userId", mMainActivity.getLoginUserId());
		new FinalHttp().post("http://api.consult.example:81/androidv20/GetUserCenterInfo.ashx", ajp, new CallMyUSAndAtt());
	}
	
	/**
	 * Both counts stay 0 until the first successful user-center reply.
	 */
	private int totalGoldNum = 0,myAttNum = 0;
	private class CallMyUSAndAtt extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (!isDestoryView) {
				try {
					JSONObject obj = new JSONObject(t);
					JSONObject errObj = obj.getJSONObject("Error");
					int errorCode = errObj.getInt("ErrorCode");
					if (errorCode == 0) {
						totalGoldNum = obj.getInt("TotalGoldNum");
						// Badge tiers: up to 999 gives v1, 1000–1999 gives v2, 2000–2999 gives v3,
						// and 3000 and above gives v4. For example, 2500 shows v3, and a negative
						// count falls into v1.
						if (totalGoldNum <= 999){
							personVipImg.setBackgroundResource(R.drawable.v1);
						}else if (totalGoldNum >= 1000 && totalGoldNum <= 1999){
							personVipImg.setBackgroundResource(R.drawable.v2);
						}else if (totalGoldNum >= 2000 && totalGoldNum <= 2999){
							personVipImg.setBackgroundResource(R.drawable.v3);
						}else if (totalGoldNum >=  3000){
							personVipImg.setBackgroundResource(R.drawable.v4);
						}
						myAttNum = obj.getInt("AttentionInstiNum");
						
						// 设置美金数量
						myUsTxt.setText("拥有美金" +"("+totalGoldNum +")");
					}else {
						Utils.Toast(mMainActivity, errObj.getString("ErrorDetail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, "获取我的美金失败：" + strMsg);
			}
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The isDestoryView check keeps a late reply from touching views after teardown; the
			// identity check discards replies from superseded requests.
			if (!isDestoryView && this == mCallBack) {
				ConsultHistoryListParser parser = new ConsultHistoryListParser();
				List<ConsultHistoryListModel> temp = (List<ConsultHistoryListModel>) parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					// A short page ends paging. For example, a reply of 12 rows sets hasMore
					// false, and the scroll listener stops fetching.
					if (temp.size() < 30) {
						hasMore = false;
					}
					// Page one clears everything, including the cached rows, and stores this raw
					// reply as the new cache. Later pages are never cached.
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_MYCONSULT_HISTORY);
					}
					mData.addAll(temp);
					// Advanced only after appending, so the next scroll-end request asks for the
					// following page.
					pageNumber++;
					
					if (mMyAdapter != null) {
						mMyAdapter.notifyDataSetChanged();
					}
				} else {
					mListView.onRefreshComplete();
					Utils.Toast(mMainActivity, "获取咨询历史出错:" + parser.error);
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				mListView.onRefreshComplete();
				// Failure also dismisses any progress dialog, then reports the HTTP message.
				cancelProgressDialog();
				Utils.Toast(mMainActivity, "获取咨询历史出错:" + strMsg);
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Holds the row whose delete request is in flight, so DelConsultHisCallBack knows which
		 * model to remove.
		 */
		ConsultHistoryListModel mLastModel = null;
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set on each call; otherwise values
			// from the row's previous model would remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_myconsult_listitem, null);
			}
			
			ImageView imgLogo = (ImageView)convertView.findViewById(R.id.h_logo);
			ImageView imgHot = (ImageView) convertView.findViewById(R.id.imgHot);
			TextView txtCompany = (TextView)convertView.findViewById(R.id.txtCompany);
			TextView txtCountry = (TextView)convertView.findViewById(R.id.txtCountry);
			TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
			TextView txtLast =(TextView)convertView.findViewById(R.id.txtLast);
			ImageButton delBtn = (ImageButton)convertView.findViewById(R.id.delBtn);
			
			ConsultHistoryListModel model = mData.get(position);
			//显示图片
			mMainActivity.mFinalBitmap.display(imgLogo, model.hospSmallIcon);
			//显示内容
			if (model.chatContent != null && !"".equals(model.chatContent)) {
				txtLast.setText(Html.fromHtml(model.chatContent));
			}else if (model.chatPicture != null && !"".equals(model.chatPicture)) {
				txtLast.setText("一条图片信息");
			}else if (model.chatRadio != null && !"".equals(model.chatRadio)) {
				txtLast.setText("一条语音信息");
			}else {
				txtLast.setText("");
			}
			//如果是编辑模式一显示，反之
			if (isEditModel) {
				delBtn.setTag(model);
				delBtn.setClickable(true);
				delBtn.setOnClickListener(this);
				delBtn.setTag(model);
				delBtn.setVisibility(View.VISIBLE);
				txtDate.setVisibility(View.GONE);
			}else {
				delBtn.setClickable(false);
				delBtn.setVisibility(View.GONE);
				txtDate.setVisibility(View.VISIBLE);
			}
			//显示标题
			String showName = model.hospitalName;
			// Names longer than 6 characters are cut. For example, an 8-character name shows its
			// first 6 characters plus "...".
			if (showName.length() > 6) {
				showName = showName.substring(0, 6) + "...";
			}
			txtCompany.setText(showName);
			// For these three hospital ids the item label is always left blank, whatever itemName
			// holds.
			if ("4758".equals(model.hospitalId) || 
					"4762".equals(model.hospitalId) ||
					"4761".equals(model.hospitalId)) {
				txtCountry.setText("");	
			}else {
				if (model.itemName != null && !"".equals(model.itemName)) {
					txtCountry.setText(" [" + model.itemName + "]");
				}else {
					txtCountry.setText("");
				}
			}
			// A literal "null" string is treated the same as a missing time.
			if (model.chatTime != null && !"".equals(model.chatTime) && !"null".equals(model.chatTime)) {
				txtDate.setText(model.chatTime);
			}else {
				txtDate.setText("");
			}
			if (!model.readState) {//未读
				imgHot.setVisibility(View.VISIBLE);
			}else {
				imgHot.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		//点击事件
		@Override
		public void onClick(View v) {
			// The model comes from the button tag set in getView. It is marked read before the
			// request, so a failed delete still clears its badge.
			ConsultHistoryListModel model = (ConsultHistoryListModel) v.getTag();
			model.readState = true;
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			BaseAjaxParams aj = new BaseAjaxParams();
			aj.put("id", "42");
			aj.put("hospitalID", model.hospitalId);
			aj.put("itemID", model.itemId);
			aj.put("userID", mMainActivity.getLoginUserId());
			mLastModel = model;
			new FinalHttp().get("http://api.consult.example:81/androidv10/default.aspx", aj, new DelConsultHisCallBack());
		}
		
		private class DelConsultHisCallBack extends AjaxCallBack<String> {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancelProgressDialog();
				if (!isDestoryView) {
					// The empty anonymous subclass is used only to read the status and error from
					// the reply.
					BaseParser parser = new BaseParser() {};
					parser.parser(t);
					if (parser.status == BaseParser.SUCCESS_CODE) {
						Utils.Toast(mMainActivity, "删除成功");
						// Removal is by object reference, so the row goes even if the list order
						// has shifted since the click.
						mData.remove(mLastModel);
						
						if (mMyAdapter != null) {
							mMyAdapter.notifyDataSetChanged();
						}
					}else {
						Utils.Toast(mMainActivity, "" + parser.error);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The dialog is dismissed on both paths, even after the view is destroyed, so it
				// never stays on screen.
				cancelProgressDialog();
				Utils.Toast(mMainActivity, "FmConsultHistoryFragment->DelConsultHisCallBack:" + strMsg);
			}
		}
	}

}
