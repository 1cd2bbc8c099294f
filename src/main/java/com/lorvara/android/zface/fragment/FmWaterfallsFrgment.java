/*
 * Shows a paged, category-filtered list of image posts with an ad header, and lets the user like a
 * post, open its detail page or start a new post. setData attaches the adapter and calls
 * getWaterfallsItems, which shows cached categories and then fetches fresh ones.
 * bindWaterfallsItems turns the categories into radio buttons and loads page 1 of the first one
 * through AddItemToContainer. AddItemToContainer requests the ad and starts one ContentTask, whose
 * result StaggeredAdapter either puts at the top or appends. The paging state (currentPage,
 * hasMore, itemId, task) is shared by the pull-to-refresh, load-more and category callbacks and by
 * three broadcast receivers, which live from onAttach to onDestroy.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dodola.model.DuitangInfo;
import com.dodowaterfall.Helper;
import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.WaterfallsItemParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能:瀑布流
 */
public class FmWaterfallsFrgment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{
	private XListView mAdapterView = null;	//ListView
	private StaggeredAdapter mAdapter = null;	//适配器
	private ImageFetcher mImageFetcher;		//LRU缓存
	/**
	 * Last page requested; onPostExecute steps it back by one when a page comes back short.
	 */
	private int currentPage = 1;	//默认第一页
	/**
	 * Sent with every list and ad request; set from the checked category.
	 */
	private int itemId = 1;	//默认项目Id
	/**
	 * Gates the post button; the category listener sets it from the category name, while the first
	 * bind of a category only ever clears it.
	 */
	private boolean isFatie = false;	//默认为false显示推荐
	/**
	 * The one page load in flight; AddItemToContainer starts no other while this is RUNNING.
	 */
	private ContentTask task;	//加载内容类
	/**
	 * Cleared by a page shorter than 10 rows; onLoadMore then does nothing until a refresh or
	 * category change sets it again.
	 */
	private boolean hasMore = true;
	private ImageButton topImageButton;
	private ImageView adImageView;
	/**
	 * Latest ad callback; earlier callbacks compare themselves to it and ignore their replies.
	 */
	private CallBack mCallBack;
	public static final String ACTION_WATERFALLS_REFRESH_ZAN = "com.lorvara.android.zface.FmWaterfallsFrgment.refresh.zan";
	public static final String ACTION_WATERFALLS_REFRESH = "com.lorvara.android.zface.FmWaterfallsFrgment.refresh";
	public static final String ACTION_WATERFALLS_REFRESH_PL = "com.lorvara.android.zface.FmWaterfallsFrgment.refresh.pl";
	/**
	 * Selected category, passed on to the send-post screen.
	 */
	private WaterfallsItemParser.WaterfallsItemModel waterfallsItemModel;
	private int radioButtonPadding = 20;
	/**
	 * Screen width in pixels, used for the ad height bucket and for sizing item images.
	 */
	private int widthPixels = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so it is set before onCreateView picks the ad height.
		widthPixels = getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each receiver registered here is unregistered in onDestroy; the two lists must stay
		// paired or the activity keeps a stale receiver or throws on unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WATERFALLS_REFRESH_ZAN);
		mMainActivity.registerReceiver(waterfallsRefreshZanReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_WATERFALLS_REFRESH);
		mMainActivity.registerReceiver(waterfallsRefreshReceiver, filter1);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ACTION_WATERFALLS_REFRESH_PL);
		mMainActivity.registerReceiver(waterfallsRefreshPlReceiver, filter2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root =  inflater.inflate(R.layout.fragment_waterfalls_fragment, null);
		mAdapterView = (XListView) root.findViewById(R.id.list);
		// The listener set below receives pull-to-refresh as onRefresh and footer loading as
		// onLoadMore.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		View header = LayoutInflater.from(mMainActivity).inflate(R.layout.waterfalls_ad_item, null);
		mAdapterView.addHeaderView(header);
		adImageView = (ImageView) header.findViewById(R.id.adImg);
		adImageView.setOnClickListener(this);
		// Ad height goes by screen width: up to 480 uses waterfalls_ad_m, 481 to 800 keeps
		// waterfalls_ad_h, wider uses waterfalls_ad_x; a 720-pixel screen keeps waterfalls_ad_h.
		int adHeight = (int) getResources().getDimension(R.dimen.waterfalls_ad_h);
		if(widthPixels <= 480){
			adHeight = (int) getResources().getDimension(R.dimen.waterfalls_ad_m);
			adImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight));
		}else if(widthPixels > 480 && widthPixels <= 800){
			adImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight));
		}else{
			adHeight = (int) getResources().getDimension(R.dimen.waterfalls_ad_x);
			adImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight));
		}
		// Created here but attached to the list only in setData.
		mAdapter = new StaggeredAdapter(mMainActivity, mAdapterView);
		// Loads item images into the rows, showing the placeholder until each image arrives.
		mImageFetcher = new ImageFetcher(mMainActivity, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo_wf);
		topImageButton = (ImageButton) root.findViewById(R.id.backTopBtn);
		topImageButton.setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTopBtn:
			// Invalidating makes the list drop its current row views and rebuild from the adapter.
			mAdapter.notifyDataSetInvalidated();	//数据失效重新加载
			topImageButton.setVisibility(View.GONE);
			break;
		case R.id.adImg:
			// The tag is the AdUrl that CallBack sets when the reply carries AdInfo; the image is
			// only visible then.
			String adUrl = adImageView.getTag().toString();
			mMainActivity.addFragmentOfWebView(adUrl, "贴吧详情");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void setData() {
		setTitle(getView(), "贴吧");
		setMenu(getView(), R.drawable.send_new, new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View v) {
				if(isFatie){	//为true跳转发贴
					mMainActivity.addFmWaterfallsSendPlacardFragment(waterfallsItemModel);
				}else{
					Utils.Toast(mMainActivity, "此项目中不可以发帖");
				}
			}
		});
		// Allows the image fetcher to process its load requests again.
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);
		//获取子类目
		getWaterfallsItems();
	}
	/**
	 * 
	 * 函数介绍:获取子类目
	 */
	public void getWaterfallsItems(){
		// Cached categories are bound first so the tabs show at once; the network request below
		// runs regardless, and when it also succeeds the tabs are rebuilt and page 1 is loaded
		// again.
		CacheData cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_WATERFALLS_ITEMS);
		if(cacheData != null){
			String content = cacheData.getCacheData();
			WaterfallsItemParser parser = new WaterfallsItemParser();
			List<WaterfallsItemParser.WaterfallsItemModel> waterfallsItemModels = (List<WaterfallsItemParser.WaterfallsItemModel>) parser.parser(content);
			bindWaterfallsItems(waterfallsItemModels);
		}
		AjaxParams aj = new AjaxParams();
		FinalHttp f = new FinalHttp();
		f.post("http://api.waterfall.example:81/androidv22/GetWaterfallItemList.ashx", aj, new WaterfallsItemCallBack());
	}
	/**
	 * Rebinds categories unless the view is gone, and caches the raw reply only when it parsed to
	 * at least one category, so an empty reply never replaces a good cache.
	 */
	private class WaterfallsItemCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if(!isDestoryView){
				WaterfallsItemParser parser = new WaterfallsItemParser();
				List<WaterfallsItemParser.WaterfallsItemModel> waterfallsItemModels = (List<WaterfallsItemParser.WaterfallsItemModel>) parser.parser(t);
				bindWaterfallsItems(waterfallsItemModels);
				if(waterfallsItemModels.size() > 0){	//如果不为零缓存之
					CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_WATERFALLS_ITEMS);
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Only a toast; any tabs bound from the cache stay.
			Utils.Toast(mMainActivity, "获取首页列表失败");
		}
	}
	/**
	 * 
	 * 函数介绍:绑定类目
	 */
	public void bindWaterfallsItems(List<WaterfallsItemParser.WaterfallsItemModel> waterfallsItemModels){
		RadioGroup radioGroup = (RadioGroup)getView().findViewById(R.id.radioGroup);
		// Drops the buttons of any earlier bind, such as the one made from the cache.
		radioGroup.removeAllViews();
		//防止跳转回来选中不为0的radioButton
		radioGroup.clearCheck();
		int len = waterfallsItemModels.size();
		int dimen = (int) getResources().getDimension(R.dimen.waterfalls_item);
		// Each model is stored as its button's tag so the checked-change listener can read it
		// back.
		for(int i=0;i<len;i++){
			RadioButton rb=new RadioButton(mMainActivity);
			// A plain color as the button drawable leaves only the background selector and text
			// visible.
			rb.setButtonDrawable(getResources().getDrawable(R.color.white));
			rb.setBackgroundResource(R.drawable.radio_waterfall_selector);
			ColorStateList csl=getResources().getColorStateList(R.color.radio_waterfall_text_selector);
			rb.setTextColor(csl);
			rb.setGravity(Gravity.CENTER);
			rb.setPadding(radioButtonPadding, 0, radioButtonPadding, 0);
			rb.setTag(waterfallsItemModels.get(i));
			rb.setText(waterfallsItemModels.get(i).name);
			radioGroup.addView(rb,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dimen));
			// The group's listener is attached after this loop, so on the first bind checking this
			// button reaches no listener, and page 1 is loaded directly here instead.
			if(i==0){
				rb.setChecked(true);
				waterfallsItemModel = waterfallsItemModels.get(i);
				itemId = waterfallsItemModel.id;
				// Only a "推荐" category clears the post flag here; any other name leaves it as it
				// was.
				if("推荐".equals(waterfallsItemModel.name)){
					isFatie = false;
				}
				// A new category starts paging again from page 1 with load-more enabled.
				currentPage = 1;
				hasMore = true;
				//默认选择第一个放图
				AddItemToContainer(currentPage, 1);
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports NO_ID; that case is skipped so no load starts.
				if(checkedId != View.NO_ID){
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					waterfallsItemModel = (WaterfallsItemParser.WaterfallsItemModel) rb.getTag();
					itemId = waterfallsItemModel.id;
					if("推荐".equals(waterfallsItemModel.name)){
						isFatie = false;
					}else{
						isFatie = true;
					}
					currentPage = 1;
					hasMore = true;
					// A page of the category before that still loads is dropped, so this one's is asked for.
					if (task != null)
						task.cancel(true);
					// A cancelled task stays RUNNING until its background work returns, so the
					// field is cleared or AddItemToContainer would return early; as a cancelled
					// AsyncTask it also never reaches onPostExecute.
					task = null;
					AddItemToContainer(currentPage, 1);
				}
			}
		});
	}
	
	/**
	 * 
	 * 函数介绍:获取广告内容
	 */
	public void getAd(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("itemId", itemId+"");
		ajaxParams.put("pageSize", "1");
		ajaxParams.put("pageNumber", 1 +"");
		FinalHttp f= new FinalHttp();
		mCallBack = new CallBack();
		f.post("http://api.waterfall.example:81/androidv22/GetWaterfallList.ashx", ajaxParams, mCallBack);
	}
	/***
	 * 往容器里添加内容
	 * @param pageindex 页码
	 * @param type 1为刷新，2为加载更多
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// The ad is requested on every call, including those that return early below.
		getAd();
		// A page of zero or less is treated as page 1.
		if(pageindex <= 0){
			pageindex = 1;
		}
		if(pageindex <= 1){	//刷新或者第一页时内容滚动到顶部不显示BACK按纽
			topImageButton.setVisibility(View.GONE);
		}else{
			topImageButton.setVisibility(View.VISIBLE);
		}
		// One page load at a time; a caller that already changed currentPage or hasMore keeps that
		// change.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("itemId", itemId+""));
		// The size 10 must match the short-page test in onPostExecute.
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("pageNumber", pageindex +""));
		String url = "http://api.waterfall.example:81/androidv22/GetWaterfallList.ashx";
		// type 1 goes to addItemTop, type 2 to addItemLast.
		task = new ContentTask(mMainActivity, type, params);
		task.execute(url);
	}

	/***
	 * 添加瀑布流内容
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {
		private Context mContext;
		private int mType = 1;	//记录是刷新还是加载更多
		private List<NameValuePair> requestParams;
		
		public ContentTask(Context context, int type, List<NameValuePair> params) {
			mContext = context;
			mType = type;
			requestParams = params;
		}
		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			cancelProgressDialog();
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
			if (result == null || (result != null && result.size() < 10)) {
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				if (currentPage > 1) {
					currentPage = currentPage - 1;
				}
				hasMore = false;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// With no connection no request is made.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrlPost(url, this.requestParams);
					
				} catch (IOException ex) {
					Log.e("IOException is : ", ex.toString());
					ex.printStackTrace();
					// A failed request yields an empty list, which the caller treats as a short
					// page.
					return duitangs;
				}
			}
			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					// Rows are read from the WaterfallList array, with Width and Height taken as
					// strings and parsed to float; a JSON error midway keeps the rows already
					// parsed.
					JSONObject newsObject = new JSONObject(json);
					JSONArray blogsJson = newsObject
							.getJSONArray("WaterfallList");
					int len = blogsJson.length();
					JSONObject obj;
					for (int i = 0; i < len; i++) {
						obj = blogsJson.getJSONObject(i);
						DuitangInfo newsInfo = new DuitangInfo();
						newsInfo.setId(obj.getInt("Id"));
						newsInfo.setItemId(obj.getInt("ItemId"));
						newsInfo.setTitle(obj.getString("Title"));
						newsInfo.setImage(obj.getString("Image"));
						newsInfo.setWidth(Float.parseFloat(obj.getString("Width")));
						newsInfo.setHeight(Float.parseFloat(obj.getString("Height")));
						newsInfo.setLoveNum(obj.getInt("LoveNum"));
						newsInfo.setCommentNum(obj.getInt("CommentNum"));
						duitangs.add(newsInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangs;
		}
	}

	/***
	 * 瀑布流的适配器
	 */
	public class StaggeredAdapter extends BaseAdapter implements View.OnClickListener {
		private Context mContext;
		private LinkedList<DuitangInfo> mInfos;
		private XListView mListView;
		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<DuitangInfo>();
			mListView = xListView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			DuitangInfo duitangInfo = mInfos.get(position);

			// The holder is built once per inflated row and reused through the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_waterfalls_item, null);
				ViewHolder holder = new ViewHolder();
				holder.waterfallItem = (LinearLayout) convertView.findViewById(R.id.waterfallItem);
				holder.waterfallItemLoveLinear = (LinearLayout) convertView.findViewById(R.id.waterfallItemLoveLinear);
				holder.waterfallItemApptLinear = (LinearLayout) convertView.findViewById(R.id.waterfallItemApptLinear);
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.waterfallItemImg);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.waterfallItemName);
				holder.apptTxt = (TextView) convertView.findViewById(R.id.waterfallItemAppt);
				holder.loveTxt = (TextView) convertView.findViewById(R.id.waterfallItemLove);
				
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Both image sides are converted to dip and scaled by screen width over image width,
			// then halved, which keeps the aspect ratio: widths of 360 and 540 dip on a 720-pixel
			// screen give a factor of 2, a height of 1080 and an image of 360 by 540.
			float relaWidth = Utils.px2dip(mMainActivity, duitangInfo.getWidth());
			float relaHeight = Utils.px2dip(mMainActivity, duitangInfo.getHeight());
			float percentage = widthPixels / relaWidth;
			Log.e("percentage", percentage+"");
			int imgHeight = (int) (relaHeight * percentage);
			holder.imageView.setImageWidth(widthPixels / 2);
			holder.imageView.setImageHeight(imgHeight / 2);
			holder.titleTxt.setText(duitangInfo.getTitle());
			mImageFetcher.loadImage(duitangInfo.getImage(), holder.imageView);
			// The row, like and comment areas are tagged with this row's info so onClick can read
			// it back.
			holder.waterfallItem.setTag(duitangInfo);
			holder.waterfallItem.setOnClickListener(this);
			holder.loveTxt.setText(duitangInfo.getLoveNum()+"");
			holder.apptTxt.setText(duitangInfo.getCommentNum()+"");
			holder.waterfallItemApptLinear.setTag(duitangInfo);
			holder.waterfallItemApptLinear.setOnClickListener(this);
			holder.waterfallItemLoveLinear.setTag(duitangInfo);
			holder.waterfallItemLoveLinear.setOnClickListener(this);
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout waterfallItem;	//子项
			LinearLayout waterfallItemLoveLinear;
			LinearLayout waterfallItemApptLinear;
			ScaleImageView imageView;	//图片
			TextView titleTxt;	//标题
			TextView apptTxt;	//评论
			TextView loveTxt;	//赞
		}

		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return mInfos.get(position);
		}

		/**
		 * Every position reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends the rows in the order given.
		 */
		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * On page 1 clears the old rows first, then puts each row at the front, so a page a, b, c
		 * ends up as c, b, a at the top.
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			if (currentPage == 1) {
				mInfos.clear();
			}

			if (datas != null && datas.size() > 0) {
				for (DuitangInfo info : datas) {
					mInfos.addFirst(info);
				}

			} else {
				// An empty or null page empties the list, resets paging to page 1 and ends both
				// loading states.
				mInfos.clear();
				currentPage = 1;
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
			}
		}		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.waterfallItem:
				DuitangInfo info = (DuitangInfo) v.getTag();
				mMainActivity.addFmWaterfallsDetailFrgment(info);
				break;
			case R.id.waterfallItemLoveLinear:
				DuitangInfo lovedInfo = (DuitangInfo) v.getTag();
				addWaterfallItemLove(lovedInfo);
				break;
			case R.id.waterfallItemApptLinear:
				DuitangInfo commentedInfo = (DuitangInfo) v.getTag();
				mMainActivity.addFmWaterfallsDetailFrgment(commentedInfo);
				break;
			default:
				break;
			}
		}
	}
	
	//单个项目的赞操作
	private int wfId = 0;
	/**
	 * Keeps the id in wfId for LoveCallBack and sends a like only when the preferences hold no
	 * mark for this id, the mark being the id itself, so ids are taken to be nonzero.
	 */
	public void addWaterfallItemLove(DuitangInfo info){
		wfId = info.getId();
		int sharedPreferencesId = 0;
		// Without preferences the post counts as not yet liked.
		if(mMainActivity.sharedPreferences != null){
			sharedPreferencesId = mMainActivity.sharedPreferences.getInt(info.getId()+"", 0);//提取赞的反馈
		}
		if(sharedPreferencesId == 0){
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("wfId", info.getId()+"");
			FinalHttp f = new FinalHttp();
			f.post("http://api.waterfall.example:81/androidv22/AddWaterfallLove.ashx", ajaxParams, new LoveCallBack());
		}else{
			Utils.Toast(mMainActivity, "您已赞过啦！");
		}
		
	}
	/**
	 * On success reloads page 1 and records the like; on failure only closes the dialog.
	 */
	private class LoveCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if(!isDestoryView){
				// Reloads from page 1 so the new LoveNum is shown (a reload of a later page would
				// put its rows at the top a second time).
				onRefresh();
				if(mMainActivity.sharedPreferences != null){
					// Key and value are both the post id, which addWaterfallItemLove reads back as
					// nonzero.
					mMainActivity.sharedPreferences.edit().putInt(wfId+"", wfId).commit();	//记录已赞过
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if(isDestoryView){}
		}
	}
	/**
	 * Undoes the three registrations made in onAttach.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.unregisterReceiver(waterfallsRefreshZanReceiver);
		mMainActivity.unregisterReceiver(waterfallsRefreshReceiver);
		mMainActivity.unregisterReceiver(waterfallsRefreshPlReceiver);
	}
	private BroadcastReceiver waterfallsRefreshZanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads from page 1 so updated like counts show.
			if(action.equals(ACTION_WATERFALLS_REFRESH_ZAN)){
				//处理赞成功
				onRefresh();
			}
		}
	};
	/**
	 * Unlike the other receivers this calls AddItemToContainer directly, so while a page loads it
	 * only resets paging and fetches the ad.
	 */
	private BroadcastReceiver waterfallsRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_WATERFALLS_REFRESH)){
				//从第一页刷新列表
				currentPage = 1;
				hasMore = true;
				AddItemToContainer(currentPage, 1);
			}
		}
	};
	private BroadcastReceiver waterfallsRefreshPlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads from page 1 so updated comment counts show.
			if(action.equals(ACTION_WATERFALLS_REFRESH_PL)){
				//处理评论成功
				onRefresh();
			}
		}
	};
	/**
	 * Replies to any callback but the latest are ignored; AdInfo shows the ad with its URL as the
	 * tag, no AdInfo hides it, and a JSON error leaves the ad as it was.
	 */
	private class CallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if(!isDestoryView && this == mCallBack){
				try {
					JSONObject jsonObj = new JSONObject(t);
					if(!jsonObj.isNull("AdInfo")){
						JSONObject adObj = jsonObj.getJSONObject("AdInfo");
						adImageView.setVisibility(View.VISIBLE);
						adImageView.setTag(adObj.getString("AdUrl"));
						mMainActivity.mFinalBitmap.display(adImageView, adObj.getString("AdImage"));
					}else{
						adImageView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, "获取首页列表失败");
		}
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1 and re-enables loading more; while a page still
		// loads, it is left to that page (AddItemToContainer would drop it).
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopRefresh();
			return;
		}
		// Load-more is enabled again along with the page reset.
		hasMore = true;
		currentPage = 1;
		AddItemToContainer(currentPage, 1);
	}
	
	@Override
	public void onLoadMore() {
		// The page number is raised before the request, so page 2 follows page 1; a short reply
		// steps it back in onPostExecute.
		if(hasMore && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)){
			AddItemToContainer(++currentPage, 2);
		}else{
			// With no more pages, or while a page still loads, this only ends the footer and
			// header loading states.
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore();
		}
	}
	
}
