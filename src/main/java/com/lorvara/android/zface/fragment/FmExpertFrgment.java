/*
 * Lists experts ten per page, filtered by a city spinner and an item spinner, with pull-to-refresh
 * and load-more on scroll. setData binds both spinners from cached or fetched replies, shows the
 * cached first page of experts and calls reloadList. reloadList reads the spinner choices and
 * posts the current pageNumber, and CallBack replaces or extends mData and advances paging.
 * Spinner selections, pull-to-refresh and the ACTION_REFRESH broadcast reset to page 1 before
 * reloading, while reaching the list's end loads the next page as long as hasMore holds.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ExpertParser;
import com.lorvara.android.zface.parser.ExpertParser.ExpertModel;
import com.lorvara.android.zface.parser.OrgCityListParser;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.parser.SaleItemParser.SaleItemModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 专家
 * 
 */
public class FmExpertFrgment extends BaseFragment implements OnClickListener {

	private MyAdapter mMyAdapter = new MyAdapter();
	private List<ExpertModel> mData = new ArrayList<ExpertModel>();
	private FinalBitmap finalBitmap;
	RTPullListView mListView;
	/**
	 * Next page to request, starting at 1; CallBack raises it only after a full page of 10
	 * arrives.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared when a page comes back with fewer than 10 experts, which stops the scroll listener
	 * from asking for more.
	 */
	boolean hasMore = true;
	// Only the reply to the latest request is shown; earlier ones (the first page asked for again
	// by each spinner's first selection) would be appended to it.
	private CallBack mCallBack;
	private List<String> itemNameList; // 保存名称的表
	/**
	 * Parallel to itemNameList: the tag at an index is the numeric item id for the name at that
	 * index, and reloadList relies on the two lists lining up.
	 */
	private List<String> listTag; // 保存ID的表
	private Spinner spinnerCity;
	private Spinner spinnerItem;
	private TextView noneData;

	public static final String ACTION_REFRESH = "com.lorvara.android.zface.fragment.FmExpertFrgment.Refresh";
	/**
	 * Registered in onAttach and unregistered in onDestroy; an ACTION_REFRESH broadcast reloads
	 * page 1 with the current filters.
	 */
	private BroadcastReceiver expertRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_REFRESH)) {
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		}

	};

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView && this == mCallBack) {
				ExpertParser parser = new ExpertParser();
				List<ExpertModel> temp = (List<ExpertModel>) parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					// Page 1 replaces the list and stores the raw response under CACHE_TYPE_EXPERT.
					// setData shows that cache before the network reply arrives.
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_EXPERT);
					}
					// Paging example: page 1 returns 10 experts, so pageNumber becomes 2; page 2
					// returns 4, so hasMore turns false and pageNumber stays 2. An empty page also
					// ends paging.
					if (temp.size() < 10) {
						hasMore = false;
					} else {
						pageNumber++;
					}
					mData.addAll(temp);
				} else {
					mListView.onRefreshComplete();
				}
				// The empty-list message follows mData after every accepted reply, failed status
				// included.
				if(mData != null && mData.size()>0){
					noneData.setVisibility(View.GONE);
				}else {
					noneData.setVisibility(View.VISIBLE);
				}
				mMyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) {
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, "获取专家信息失败:" + strMsg);
			}
		}
	}

	private class CallBackItem extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			itemNameList = new SaleItemParser().parserToString(t);
			// Only non-empty item lists are cached under CACHE_TYPE_SALEITEM and bound, so a refused
			// reply (no item list) is neither reused from the cache nor asked for again.
			if(itemNameList.size()>0){
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_SALEITEM);
				// The reply is saved before bindItem() runs, so bindItem() takes its cache branch
				// and fills both itemNameList and listTag from it. Without the saved copy it would
				// post the request again and listTag would stay unset.
				bindItem();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, "获取首页列表失败");
		}
	}

	private class CityListCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Unlike the item list, the city list is bound to the spinner even when it is empty.
			List<String> listCity = (List<String>) new OrgCityListParser().parserToExpert(t);
			// Only non-empty city lists are cached under CACHE_TYPE_CITYLIST.
			if (listCity.size() > 0) {
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_CITYLIST);
			}
			bindCityList(listCity);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH);
		mMainActivity.registerReceiver(expertRefresh, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expert_fragment, null);
		view.findViewById(R.id.saleItemBtn).setOnClickListener(this);
		this.noneData = (TextView) view
				.findViewById(R.id.noneData);
		spinnerCity = (Spinner) view.findViewById(R.id.spinnerCity);
		spinnerItem = (Spinner) view.findViewById(R.id.spinnerItem);
		// Each new city choice opens the progress dialog and restarts from page 1, so the list
		// matches the new filter.
		spinnerCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showProgressDialog(R.string.progress_title,
						R.string.progress_message);
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinnerItem.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showProgressDialog(R.string.progress_title,
						R.string.progress_message);
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setMenu(view, R.drawable.search,
				new com.lorvara.android.zface.views.TitleButton.OnClickListener() {

					@Override
					public void onItemClick(View v) {
						mMainActivity.addFragmentOfSearchExpertList();
					}
				});
		finalBitmap = FinalBitmap.create(mMainActivity);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		// Pull-to-refresh restarts paging; CallBack clears mData and ends the refresh animation
		// when page 1 arrives.
		mListView
				.setonRefreshListener(new RTPullListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNumber = 1;
						hasMore = true;
						reloadList();
					}
				});
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the pull-to-refresh header
						ExpertModel model = mData.get(position - 1);
						if (model != null) {
							mMainActivity.addFragmentExpertDetail(mData
									.get(position - 1));
						}
					}
				});
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The pull-to-refresh header sits at position 0, so with n experts the last one is
				// at position n, which equals getCount(). For example, with 10 experts, stopping
				// with position 10 visible requests page 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount()) {
					if (hasMore) {
						reloadList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		return view;
	}

	private void bindCityList(List<String> lst) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				android.R.layout.simple_spinner_item, lst);
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		this.spinnerCity.setAdapter(adapter);
	}

	private void bindCity() {
		// A stored city reply is used whenever one exists, so the network is asked only when
		// nothing has been saved; this method never replaces a stored list.
		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_CITYLIST);
		List<String> lst;
		if (cache != null) {
			lst = (List<String>) new OrgCityListParser().parserToExpert(cache.cacheData);
			bindCityList(lst);
		} else {
			new FinalHttp().get("http://api.cityservice.example/api/default.aspx?id=14",
					new CityListCallBack());
		}
	}

	private void bindItem(List<String> lst) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				android.R.layout.simple_spinner_item, lst);
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		this.spinnerItem.setAdapter(adapter);
	}

	private void bindItem() {
		// listTag is assigned only in this cache branch, so a network reply reaches it by being
		// cached first in CallBackItem.
		CacheData cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_SALEITEM);
		if (cacheData != null) {
			String t = cacheData.getCacheData();
			itemNameList = new SaleItemParser().parserToString(t);
			listTag = new SaleItemParser().parserToStringTag(t);
			bindItem(itemNameList);
		} else {
			new FinalHttp().post(
					"http://api.backend.example:81/androidv21/GetFirstPageItemList.ashx",
					new CallBackItem());
		}
	}

	private void reloadList() {
		AjaxParams aj = new AjaxParams();
		// -1 is sent while no item list has been loaded.
		int itemId = -1;
		if (itemNameList != null && itemNameList.size() > 0) {
			// The selected name is mapped back to its id through the parallel lists; choosing the
			// third name sends listTag.get(2) parsed as an int.
			int index = itemNameList
					.indexOf(spinnerItem.getSelectedItem().toString());
			itemId = Integer.parseInt(listTag.get(index));
		}
		// An unselected city spinner and the 全部 entry both send an empty city.
		String city = "";
		if (spinnerCity.getSelectedItem() != null) {
			city = spinnerCity.getSelectedItem().toString();
		}
		if (city.equals("全部")) {
			city = "";
		}
		aj.put("city", city);
		aj.put("itemId", itemId + "");
		aj.put("pageSize", "10");
		aj.put("pageNumber", pageNumber + "");
		String url = "http://api.backend.example:81/androidv21/GetExpertList2.ashx";
		// Each request gets its own CallBack stored in mCallBack, and that identity is what
		// CallBack compares to tell the newest request from earlier ones.
		mCallBack = new CallBack();
		new FinalHttp().post(url, aj, mCallBack);
	}

	@Override
	protected void setData() {
		setTitle(getView(), "专家");
		bindCity();
		bindItem();
		// mData is swapped for a new list rather than filled; MyAdapter reads the field on every
		// call, so it picks up the new list.
		CacheData cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_EXPERT);
		if (cacheData != null) {
			String t = cacheData.getCacheData();
			mData = (List<ExpertModel>) new ExpertParser().parser(t);
			mMyAdapter.notifyDataSetChanged();
		}
		reloadList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onAttach.
		mMainActivity.unregisterReceiver(expertRefresh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saleItemBtn:
			SaleItemModel model = new SaleItemModel();
			// The sale-item list opens with ItemId -1, the same value reloadList sends when no
			// item is known.
			model.ItemId = -1;
			mMainActivity.addFmSaleItemListFragment(model, "-1");
			break;
		default:
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_expert_listitem, null);
			}
			ImageView head = (ImageView) convertView
					.findViewById(R.id.expertLogo);
			TextView name = (TextView) convertView
					.findViewById(R.id.expertName);
			TextView skillsDomain = (TextView) convertView
					.findViewById(R.id.expertSkillsDomain);
			TextView hospital = (TextView) convertView
					.findViewById(R.id.expertHospital);
			TextView solutionCount = (TextView) convertView
					.findViewById(R.id.expertSolutionCount);
			TextView introduce = (TextView) convertView
					.findViewById(R.id.ExpertIntroduce);
			ExpertModel model = mData.get(position);
			name.setText(model.expertName);
			// The empty_photo drawable is decoded and passed along with the image URL for each
			// row.
			finalBitmap.display(head, model.imageUrl,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.empty_photo));
			skillsDomain.setText(model.skillsDomain);
			hospital.setText(model.hospitalName);
			solutionCount.setText(model.solutionCount + "");
			String showIntroduce = model.introduce;
			// Introductions longer than 40 characters show their first 40 plus an ellipsis, so 100
			// characters become 43; the detail screen cuts at 50 instead.
			if(showIntroduce.length()>40){
				showIntroduce=showIntroduce.substring(0, 40)+"...";
			}
			introduce.setText(showIntroduce);
			return convertView;
		}

	}
}
