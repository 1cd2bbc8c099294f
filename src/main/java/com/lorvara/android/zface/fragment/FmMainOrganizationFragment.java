/*
 * Shows a paged, filterable list of hospitals or organizations in a pull-to-refresh list, filled
 * first from cached replies and then from the network. setData restores the cached page-1 list and
 * the city list, binds the service filter from the sale-item cache, then requests page 1 and the
 * city list. Every list request goes through reloadList, which reads the shared fields
 * currentPage, city, itemId, type and the coordinates. The city, service and sort panels and the
 * refresh and scroll listeners reset or advance those fields before calling it. CallBack replaces
 * or appends to mData and sets hasMore, and the AMap location listener fills the coordinates that
 * only the distance sort sends.
 */
package com.lorvara.android.zface.fragment;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.OrgCityListParser;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.parser.SaleItemParser.SaleItemModel;
import com.lorvara.android.zface.utils.GpsUtil;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.RTPullListView.OnRefreshListener;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmMainOrganizationFragment extends BaseFragment implements OnClickListener, AMapLocationListener {
	private RTPullListView mListView;
	/**
	 * Rows shown by MyAdapter, which reads this field on every call, so setData can swap in a list
	 * parsed from the cache; a page-1 reply clears it and later pages append to it.
	 */
	private List<OrgListModel> mData = new ArrayList<OrgListModel>();
	/**
	 * Created in onCreate and released in onDestroy, after which it is null; location updates are
	 * requested on resume and removed on pause through it.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	private Location mLocation;
	private AMapLocation mAmapLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取amap对象
		mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orglist_fragment, container, false);
		view.findViewById(R.id.saleItemBtn).setOnClickListener(this);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		mListView.setAdapter(mAdapter);
		setMenu(view, R.drawable.search, new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				mMainActivity.addFragmentOfSearchOrgList();
			}
		});
		linearLayoutSortRoot = (LinearLayout) view.findViewById(R.id.linearLayoutSortRoot);
		txtAread = (TextView) view.findViewById(R.id.txtArea);
		txtService = (TextView) view.findViewById(R.id.txtService);
		txtSort = (TextView) view.findViewById(R.id.txtSort);
		txtAread.setOnClickListener(this);
		txtService.setOnClickListener(this);
		txtSort.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the index into mData, so position 1 opens the
				// first row; a model with isPartner 0 opens the basic detail screen, any other
				// value opens the main one.
				OrgListModel model = mData.get(position - 1);
				if (model != null) {
					if (model.isPartner == 0)
						mMainActivity.addFmHosptialBasicDetailFragment(model);
					else
						mMainActivity.addFmHosptialMainDetailFragment(model);
				}
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped, the last visible position
				// equals the row count (10 rows loaded, last visible position 10) and the previous
				// reply was a full page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mAdapter.getCount() && hasMore)// 自动加载
					reloadList();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh goes back to page 1 without clearing mData here; the page-1
				// reply clears it, so the old rows stay until new ones arrive.
				currentPage = 1;
				hasMore = true;
				reloadList();
			}
		});
		return view;
	}

	/**
	 * Binds mData to listview_org_item rows, reusing convertView and looking its child views up
	 * again on each call.
	 */
	private class MyAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_org_item, null);
			}
			TextView txtOrgName = (TextView) convertView.findViewById(R.id.txtOrgName);
			ImageView logo = (ImageView) convertView.findViewById(R.id.imgCountryLogo);
			ImageView logoEmpty = (ImageView) convertView.findViewById(R.id.imgCountryLogo1);
			ImageView rmbImg = (ImageView) convertView.findViewById(R.id.rmbImg);
			TextView txtCommend = (TextView) convertView.findViewById(R.id.txtCommend);
			OrgListModel model = mData.get(position);
			// A null or empty icon URL shows the placeholder view instead of loading an image.
			if (model.HospitalIcon != null && !"".equals(model.HospitalIcon)) {
				mMainActivity.mFinalBitmap.display(logo, model.HospitalIcon, BitmapFactory.decodeResource(
						getResources(), R.drawable.empty_photo));
				logoEmpty.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
			} else {
				logoEmpty.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
			}

			if (model.isPartner == 0)
				rmbImg.setVisibility(View.GONE);
			else
				rmbImg.setVisibility(View.VISIBLE);
			// A distance of zero or below shows consult count and rating instead; a positive
			// distance is cut to whole kilometres, so 3.8 shows as 3.
			if (model.DistanceNum <= 0)
				txtCommend.setText("咨询" + model.ConNum + "次|好评" + model.CommentNum + "星");
			else
				txtCommend.setText("距离" + (int) model.DistanceNum + "公里");

			String showName = mData.get(position).showName;
			// Names longer than seven characters are cut to their first seven, with no ellipsis
			// added.
			if (showName.length() > 7)
				showName = showName.substring(0, 7);
			txtOrgName.setText(showName);
			return convertView;
		}

	}

	@Override
	protected void setData() {
		setTitle(getView(), "机构");
		// The org-list cache holds the raw page-1 list reply and the city-list cache the raw city
		// list; both are saved in this class. The sale-item cache is only read here (see
		// bindCachedItems).
		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_ORGLIST);
		if (cache != null) {
			// Replaces mData with the cached page-1 rows and sets the adapter again so the list
			// redraws with them before the network reply arrives.
			mData = (List<OrgListModel>) new OrgListParser().parser(cache.cacheData);
			mListView.setAdapter(mAdapter);
		}
		cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_CITYLIST);
		if (cache != null) {
			List<String> cityNames = (List<String>) new OrgCityListParser().parserToExpert(cache.cacheData);
			bindCityList(cityNames);
		}
		bindCachedItems();
		// Fetches page 1 with the current filters; a successful reply replaces these cached rows
		// and rewrites the cache.
		reloadList();
		FinalHttp fh = new FinalHttp();
		// The city list is fetched after the list request; its reply rebuilds the area panel and,
		// if non-empty, the city cache.
		fh.get("http://api.org-directory.example/api/default.aspx?id=14", new CityListCallBack());
	}

	// The sale-item cache is written by the consult and expert tabs when their item lists arrive,
	// which on a first run is after this screen has started, so the service panel reads it again
	// on opening.
	private void bindCachedItems() {
		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_SALEITEM);
		if (cache != null) {
			String cacheText = cache.getCacheData();
			// Names and tags are parsed from the same cache text and paired by index in
			// bindItemList.
			itemNameList = new SaleItemParser().parserToString(cacheText);
			listTag = new SaleItemParser().parserToStringTag(cacheText);
			bindItemList(itemNameList, listTag);
		}
	}

	/**
	 * Page the next reloadList asks for; CallBack advances it after each full page of 10, and
	 * every filter change or refresh sets it back to 1.
	 */
	int currentPage = 1;
	/**
	 * Cleared when a reply holds fewer than 10 rows, which stops the scroll listener loading more.
	 */
	boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for by a
	// second stop at the bottom, or a page of the filter before) would be appended to it.
	private CallBack mCallBack;
	/**
	 * Starts empty and is sent as empty; the city panel sets it to a button tag, and 全部 is also
	 * sent as empty.
	 */
	private String city = "";

	private void reloadList() {
		BaseAjaxParams params = new BaseAjaxParams();
		// This page size must match the 10 that CallBack compares a reply against to decide
		// hasMore.
		params.put("pageSize", "10");
		params.put("pageNumber", "" + currentPage);
		params.put("city", city.equals("全部") ? "" : city);
		params.put("itemId", itemId.equals("-1") ? "-1" : itemId);
		params.put("type", type);
		// Only sort type 3 sends coordinates; they stay empty strings until onLocationChanged has
		// a fix, so a type-3 request before then sends empty values.
		if ("3".equals(type)) {
			params.put("longitude", longitude);
			params.put("latitude", latitude);
		} else {
			params.put("longitude", "");
			params.put("latitude", "");
		}

		FinalHttp http = new FinalHttp();
		// Each request gets a fresh callback stored in mCallBack, so onSuccess can drop any reply
		// that is not for this latest request.
		mCallBack = new CallBack();
		http.post("http://api.hospital-service.example:81/androidv21/GetHospitalList2.ashx", params, mCallBack);
	}

	private void bindItemList(List<String> itemNames, List<String> tagList) {
		RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup2);
		// Old buttons are removed before rebuilding, so a second call, as the service button can
		// make, does not duplicate entries.
		radioGroup.removeAllViews();
		// 清空radioGroup对RadioButton的状态保存
		radioGroup.clearCheck();

		int height = (int) getResources().getDimension(R.dimen.citylist_item);
		for (int i = 0; i < itemNames.size(); i++) {
			RadioButton rdb = new RadioButton(mMainActivity);
			rdb.setButtonDrawable(getResources().getDrawable(R.color.white));
			rdb.setBackgroundResource(R.drawable.radio_org_sort_selector);
			// The tag carries the item id later sent as itemId; tagList is read by the same index,
			// so it must hold at least as many entries as itemNames.
			rdb.setTag(tagList.get(i));
			rdb.setText(itemNames.get(i));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			radioGroup.addView(rdb, lp);

			if (itemNames.get(i).equals("全部")) {
				// Checking 全部 happens before the listener below is set, so it marks the default
				// without starting a reload.
				rdb.setChecked(true);
			}
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != View.NO_ID) {
					linearLayoutSortRoot.setVisibility(View.GONE);
					// The checked button's tag becomes itemId, except for 全部, which maps back to
					// -1, the no-filter value.
					itemId = group.findViewById(checkedId).getTag().toString();
					txtService.setText(((RadioButton) group.findViewById(checkedId)).getText().toString());
					if (txtService.getText().equals("全部")) {
						itemId = "-1";
						txtService.setBackgroundResource(R.drawable.org_top);
					} else
						txtService.setBackgroundResource(R.drawable.org_top_sel);
					// Any filter change restarts from page 1 with an empty list and a progress
					// dialog that the callback cancels.
					currentPage = 1;
					hasMore = true;
					mData.clear();
					mAdapter.notifyDataSetChanged();
					showProgressDialog(R.string.progress_title, R.string.progress_message);
					reloadList();
				}
			}
		});
	}

	private void bindCityList(List<String> cityNames) {
		RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup1);
		radioGroup.removeAllViews();
		// 清空radioGroup对RadioButton的状态保存
		radioGroup.clearCheck();

		int height = (int) getResources().getDimension(R.dimen.citylist_item);
		for (int i = 0; i < cityNames.size(); i++) {
			RadioButton rdb = new RadioButton(mMainActivity);
			rdb.setButtonDrawable(getResources().getDrawable(R.color.white));
			rdb.setBackgroundResource(R.drawable.radio_org_sort_selector);
			// Tag and text are the same city name; the tag is what reloadList sends.
			rdb.setTag(cityNames.get(i));
			rdb.setText(cityNames.get(i));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			radioGroup.addView(rdb, lp);
		}

		// Set after the buttons are added, so building the group checks nothing and starts no
		// request.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != View.NO_ID) {
					if (((RadioButton) group.findViewById(checkedId)).isChecked()) {
						linearLayoutSortRoot.setVisibility(View.GONE);
						city = group.findViewById(checkedId).getTag().toString();
						txtAread.setText(city);

						if (txtAread.getText().equals("全部"))
							txtAread.setBackgroundResource(R.drawable.org_top);
						else
							txtAread.setBackgroundResource(R.drawable.org_top_sel);
						txtAread.setTextColor(getResources().getColorStateList(R.color.deepGray));
						currentPage = 1;
						hasMore = true;
						mData.clear();
						mAdapter.notifyDataSetChanged();
						showProgressDialog(R.string.progress_title, R.string.progress_message);
						reloadList();
					}
				}
			}
		});
	}

	private class CallBack extends AjaxCallBack<String> {

		/**
		 * A failure only reports and ends the refresh, leaving mData, currentPage and hasMore as
		 * they were, so the same page is asked for on the next scroll stop.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				cancelProgressDialog();
				Utils.Toast(mMainActivity, "获取医院列表失败:" + strMsg);
				mListView.onRefreshComplete();
			}
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is cancelled for every successful reply, including one that is then
			// dropped as stale.
			cancelProgressDialog();
			if (!isDestoryView && this == mCallBack) {
				OrgListParser parser = new OrgListParser();
				List<OrgListModel> temp = (List<OrgListModel>) parser.parser(t);
				// A reply whose status is not the success code changes nothing in the list or the
				// paging state.
				if (parser.status == BaseParser.SUCCESS_CODE) {
					// Page 1 replaces the list and refreshes the org-list cache read by setData.
					// Later pages only append.
					if (currentPage == 1) {
						mData.clear();
						mListView.onRefreshComplete();
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_ORGLIST);
					}
					// A short page (say 4 rows) ends paging; a full page of 10 moves currentPage
					// on, so the next scroll stop asks for page 2.
					if (temp.size() < 10) {
						hasMore = false;
					} else
						currentPage++;
					mData.addAll(temp);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtArea:
			// Each header button toggles the shared panel: if it is open, any button closes it; if
			// closed, it opens with only that button's group visible.
			if (linearLayoutSortRoot.getVisibility() == View.VISIBLE) {
				linearLayoutSortRoot.setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup1).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_bottom_to_top));

			} else {
				linearLayoutSortRoot.setVisibility(View.VISIBLE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup1).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_top_to_bottom));
				linearLayoutSortRoot.findViewById(R.id.radioGroup1).setVisibility(View.VISIBLE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup2).setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup3).setVisibility(View.GONE);
			}
			break;
		case R.id.txtService:
			if (linearLayoutSortRoot.getVisibility() == View.VISIBLE) {
				linearLayoutSortRoot.setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup2).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_bottom_to_top));
			} else {
				// Rebuilds the service group from the cache only if it was never bound, covering a
				// cache written after setData ran.
				if (itemNameList == null)
					bindCachedItems();
				linearLayoutSortRoot.setVisibility(View.VISIBLE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup2).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_top_to_bottom));
				linearLayoutSortRoot.findViewById(R.id.radioGroup1).setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup2).setVisibility(View.VISIBLE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup3).setVisibility(View.GONE);
			}
			break;
		case R.id.txtSort:
			if (linearLayoutSortRoot.getVisibility() == View.VISIBLE) {
				linearLayoutSortRoot.setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup3).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_bottom_to_top));
			} else {
				linearLayoutSortRoot.setVisibility(View.VISIBLE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup3).startAnimation(
						AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_top_to_bottom));
				linearLayoutSortRoot.findViewById(R.id.radioGroup1).setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup2).setVisibility(View.GONE);
				linearLayoutSortRoot.findViewById(R.id.radioGroup3).setVisibility(View.VISIBLE);
				((RadioGroup) linearLayoutSortRoot.findViewById(R.id.radioGroup3))
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								if (checkedId != View.NO_ID) {
									if (((RadioButton) group.findViewById(checkedId)).isChecked()) {
										linearLayoutSortRoot.setVisibility(View.GONE);
										currentPage = 1;
										hasMore = true;
										mData.clear();
										mAdapter.notifyDataSetChanged();
										txtSort.setText(((RadioButton) group.findViewById(checkedId)).getText()
												.toString());
										txtSort.setBackgroundResource(R.drawable.org_top_sel);
										if (checkedId == R.id.radio1) {
											type = "1";
											reloadList();
										} else if (checkedId == R.id.radio2) {
											type = "2";
											reloadList();
										} else if (checkedId == R.id.radio3) {
											showProgressDialog(R.string.progress_title, R.string.progress_message);
											type = "3";
											reloadList();
										}
									}
								}
							}
						});
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.saleItemBtn:
			SaleItemModel saleItemListModel = new SaleItemModel();
			// Opens the sale-item list with ItemId -1, the same value this screen uses for no
			// service filter.
			saleItemListModel.ItemId = -1;
			mMainActivity.addFmSaleItemListFragment(saleItemListModel, "-1");
			break;
		default:
			break;
		}
	}

	private MyAdapter mAdapter = new MyAdapter();
	/**
	 * -1 means no service filter; otherwise it holds the tag of the checked service button.
	 */
	private String itemId = "-1";
	/**
	 * Sort type sent to the server: 1 by default, 2 or 3 from the sort panel, and 3 also sends
	 * coordinates.
	 */
	private String type = "1";
	private TextView txtAread;
	private TextView txtService;
	private TextView txtSort;
	private LinearLayout linearLayoutSortRoot;
	private List<String> itemNameList;
	private List<String> listTag;
	/**
	 * Filled as strings by the AMap location callback; empty means no fix has arrived yet.
	 */
	private String longitude = "";
	private String latitude = "";

	public void enableMyLocation() {
		// Updates are requested only until a latitude is known, at most every 5000 ms or 10 m of
		// movement; once a fix is stored, later resumes do not ask again.
		if (latitude == null || "".equals(latitude)) {
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	public void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates stop while paused; onResume asks again only if no fix is held yet.
		disableMyLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		enableMyLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are removed and the manager destroyed, then the field is nulled so it is not
		// used after this point.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The plain Location is kept in mLocation; the coordinates sent to the server come only
		// from the AMap callback below.
		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		mAmapLocation = location;
		GpsUtil.openOrCloseGps(mMainActivity);
		// Coordinates are stored as strings for the next type-3 request; a fix does not itself
		// reload the list.
		latitude = mAmapLocation.getLatitude() + "";
		longitude = mAmapLocation.getLongitude() + "";

	}

	private class CityListCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Parsed with parserToExpert, the same call setData uses on the cached text, so cached
			// and live replies bind the same way.
			List<String> listCity = (List<String>) new OrgCityListParser().parserToExpert(t);
			// Only a non-empty city list is cached; the list is bound either way while the view lives.
			if (listCity.size() > 0) {
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_CITYLIST);
			}
			// The panel is bound only while the view exists, since bindCityList finds its group
			// through getView().
			if (!isDestoryView)
				bindCityList(listCity);

		}
	}

}
