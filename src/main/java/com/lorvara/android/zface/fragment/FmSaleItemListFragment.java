/*
 * Lists sale items for one item type and hospital, page by page, filtered by a city spinner.
 * setData(model, hospitalId) must be called first; setData() then titles the screen and fills the
 * spinner from cached or downloaded city names. Every fetch goes through reloadList, which posts
 * item, page, hospital and city, and CallBack merges the answer into mData, the backing list for
 * MyAdapter. pageNumber and hasMore are shared by all triggers: pull-to-refresh, a city change and
 * the refresh broadcast reset them to the first page, while scrolling to the end requests the next
 * page.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.OrgCityListParser;
import com.lorvara.android.zface.parser.SaleItemListParser;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmSaleItemListFragment extends BaseFragment implements
		View.OnClickListener {
	private RTPullListView mListView;

	private MyAdapter mMyAdapter = new MyAdapter();

	private List<String> cityLst;

	private TextView noneData;

	private Spinner spinnerCity;

	/**
	 * Rows shown by MyAdapter; cleared only when a first-page response succeeds.
	 */
	private List<SaleItemListParser.SaleItemListModel> mData = new ArrayList<SaleItemListParser.SaleItemListModel>();

	private SaleItemParser.SaleItemModel model;

	private String hospitalId;

	private String localCity = "";

	/**
	 * Next page to request; it stays put after a failure, so the same page is asked for again.
	 */
	private int pageNumber = 1;

	boolean hasMore = true;

	/**
	 * 刷新特价项目列表的广播
	 */
	public static final String ACTION_FmSaleItemListFragment_REFRESH = "com.lorvara.android.zface.fragment.FmSaleItemListFragment.Refresh";

	/**
	 * Registered on the activity in onAttach and unregistered in onDestroy; any matching broadcast
	 * restarts paging from page one.
	 */
	private BroadcastReceiver saleItemListRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_FmSaleItemListFragment_REFRESH)) {
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FmSaleItemListFragment_REFRESH);
		// 注册广播接收者
		mMainActivity.registerReceiver(saleItemListRefresh, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_item_list_fragment,
				null);
		noneData = (TextView) view.findViewById(R.id.noneData);
		spinnerCity = (Spinner) view.findViewById(R.id.spinnerCity);
		setBack(view);

		mListView = (RTPullListView) view.findViewById(R.id.listView1);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// position 0 is the pull-to-refresh header
				SaleItemListParser.SaleItemListModel saleItemModel = mData.get(position - 1);
				if (saleItemModel != null)
					mMainActivity.addFmSaleItemDetailFragment(saleItemModel);

			}
		});

		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Rows start at position 1 after the header, so with n items the last row sits at
				// position n, and being idle there with more pages left loads the next page.
				// Example: 10 items, last visible position 10, hasMore true, so page 2 is
				// requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount()
						&& hasMore) {
					reloadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setAdapter(mMyAdapter);

		if (mMainActivity.sharedPreferences != null) {
			localCity = mMainActivity.sharedPreferences.getString("LocalCity",
					"");
		}

		return view;
	}

	/**
	 * Shows a progress dialog and posts a request for a page of 10 items; CallBack dismisses the
	 * dialog on success or failure. Before the city list is bound, the spinner has no selection
	 * and the city is sent empty.
	 */
	private void reloadList() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		AjaxParams aj = new AjaxParams();
		aj.put("itemId", model.ItemId + "");
		aj.put("pageSize", "10");
		aj.put("pageNumber", pageNumber + "");
		aj.put("hid", hospitalId);

		String city = "";

		if (spinnerCity.getSelectedItem() != null) {
			spinnerCity.setVisibility(View.VISIBLE);
			city = spinnerCity.getSelectedItem().toString();
		}

		// The all-cities entry is sent as an empty city, the same as having no selection.
		if (city.equals("全部")) {
			city = "";
		}

		aj.put("city", city);
		new FinalHttp().post(
				"http://api.sale-service.example:81/androidv21/GetHospitalSaleItemList.ashx", aj,
				new CallBack());
	}

	/**
	 * Binds the names to the spinner and preselects the stored local city. The selection listener
	 * added after it resets paging and reloads. setData never requests items itself, so list loads
	 * come only from this listener, a pull, the scroll check or the broadcast.
	 */
	private void bindCityList(List<String> lst) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				R.layout.simple_spinner_item_text_write, lst);
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerCity.setAdapter(adapter);

		// the stored city name carries a trailing suffix character that the list does not
		if (localCity != null && !"".equals(localCity))
			spinnerCity.setSelection(lst.indexOf(localCity.substring(0,
					localCity.length() - 1)));

		spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});
	}

	@Override
	protected void setData() {
		setTitle(getView(), model.ItemName);

		// A cached city list is used without a network call; otherwise CityListCallBack downloads
		// and caches one.
		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_CITYLIST);

		if (cache != null) {
			cityLst = (List<String>) new OrgCityListParser()
					.parserToExpert(cache.cacheData);
			bindCityList(cityLst);
		} else {

			new FinalHttp().get("http://api.city-service.example/api/default.aspx?id=14",
					new CityListCallBack());
		}
	}

	public void setData(SaleItemParser.SaleItemModel model, String hospitalId) {
		this.model = model;
		this.hospitalId = hospitalId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainActivity.unregisterReceiver(saleItemListRefresh);
	}

	@Override
	public void onClick(View v) {

	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			// Skips all view work once the view is gone, leaving the response unused.
			if (!isDestoryView) {
				cancelProgressDialog();
				List<SaleItemListParser.SaleItemListModel> temp = null;
				SaleItemListParser parser = new SaleItemListParser();
				temp = (List<SaleItemListParser.SaleItemListModel>) parser.parser(t);

				if (parser.status == BaseParser.SUCCESS_CODE) {

					// A first-page answer replaces the rows and closes the pull header; later
					// pages append.
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
					}

					// A short page is taken as the last. Example: page 1 gives 10 rows, so
					// pageNumber becomes 2; page 2 gives 4 rows, so hasMore turns false with 14
					// rows shown.
					if (temp.size() < 10) {
						hasMore = false;
					} else {
						pageNumber++;
					}

					mData.addAll(temp);
				}

				// Runs even when the status is not success, so the empty notice reflects whatever
				// mData already holds.
				if (mData != null && mData.size() > 0)
					noneData.setVisibility(View.GONE);
				else
					noneData.setVisibility(View.VISIBLE);

				mMyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			if (!isDestoryView) {
				// Only dismisses the dialog and shows a toast; mData keeps its rows.
				cancelProgressDialog();
				Utils.Toast(mMainActivity, "获取特价项目列表失败，可能是网络问题，请您稍后再试！");
			}
		}
	}

	private class CityListCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			List<String> listCity = (List<String>) new OrgCityListParser()
					.parserToExpert(t);
			// Only a non-empty list is cached and bound, so an empty answer leaves the spinner
			// unbound and a later setData downloads again.
			if (listCity.size() > 0) {
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_CITYLIST);
				bindCityList(listCity);
			}
		}
	}

	private class MyAdapter extends BaseAdapter implements View.OnClickListener {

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

		/**
		 * Reuses convertView when one is given and rebinds every field from mData at this
		 * position, so no row keeps values from its earlier item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LayoutInflater.from(mMainActivity)).inflate(
						R.layout.listview_sale_item_listitem, null);
			}

			ImageView actionImg = (ImageView) convertView
					.findViewById(R.id.actionImg);
			TextView actionName = (TextView) convertView
					.findViewById(R.id.actionName);
			TextView actionPerson = (TextView) convertView
					.findViewById(R.id.actionPerson);
			TextView nowPrice = (TextView) convertView
					.findViewById(R.id.nowPrice);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView backPrice = (TextView) convertView
					.findViewById(R.id.backPrice);
			TextView signIn = (TextView) convertView.findViewById(R.id.signIn);

			SaleItemListParser.SaleItemListModel saleItemModel = mData.get(position);

			mMainActivity.mFinalBitmap.display(actionImg,
					saleItemModel.ItemImage, BitmapFactory.decodeResource(
							getResources(), R.drawable.empty_photo));

			actionName.setText(saleItemModel.Title);
			actionPerson.setText(saleItemModel.OrderCount + "");
			nowPrice.setText(saleItemModel.CurrentPrice + "");
			price.setText("￥" + saleItemModel.OriginalPrice);
			backPrice.setText("平台补贴 ￥" + saleItemModel.CompensationPrice);

			// The row's model is kept in the sign-in view's tag, so the single adapter listener
			// can tell which item was tapped.
			signIn.setTag(saleItemModel);
			signIn.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			SaleItemListParser.SaleItemListModel saleItemModel = (SaleItemListParser.SaleItemListModel) v.getTag();
			mMainActivity.addFmMakeAppointmentFragment(saleItemModel);
		}
	}

}
