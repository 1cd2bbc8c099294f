/*
 * Shows a paged list of the logged-in user's waterfall posts or favorites, picked with a radio
 * group, and opens a detail fragment when a row is tapped. The radio group and the list's scroll
 * listener both call reloadList, which posts the page number, a page size of 10 and the user id to
 * the endpoint named by action. CallBack parses each reply and appends it to mData, the one list
 * that the adapter and the item click read. The pagenumber, hasMore and loading fields are shared
 * by these paths and decide when another page may be requested.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dodola.model.DuitangInfo;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.WaterfallTieziParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 瀑布贴图我的贴子和我的收藏
 */
public class FmWaterfallTieZhiFragment extends BaseFragment {
	/**
	 * Backing list for MyAdapter; list positions index straight into it, so it only changes
	 * through clear or addAll followed by notifyDataSetChanged.
	 */
	private List<WaterfallTieziParser.WaterfallTieziModel> mData = new ArrayList<>();
	private ListView listView1;
	private MyAdapter mMyAdapter = new MyAdapter();
	private RadioGroup radioGroup1;
	/**
	 * Endpoint name appended to the base address in reloadList; the radio group switches it
	 * between the posts list and the favorites list.
	 */
	private String action = "GetUserWaterfallList.ashx";
	/**
	 * Next page to request, starting at 1; CallBack increments it only after a successful parse,
	 * so a failed request asks for the same page again.
	 */
	private int pagenumber = 1;
	/**
	 * Cleared once a page holds fewer than 10 items; e.g. 23 items arrive as 10, 10 and 3, after
	 * which hasMore is false and pagenumber is 4.
	 */
	boolean hasMore = true;
	boolean loading = false; // a page on its way: scrolling to the end again waits for it

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mytiezhi_fragment, null);
		RadioButton radio0 = (RadioButton) view.findViewById(R.id.radio0);
		RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		listView1.setAdapter(mMyAdapter);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last adapter row visible,
				// more pages may exist and no request is outstanding.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter.getCount() - 1 && hasMore && !loading) {
					reloadList();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps positions one to one onto mData, so the tapped position is also
				// the model's index.
				WaterfallTieziParser.WaterfallTieziModel model = mData.get(position);
				if (model != null) {
					DuitangInfo info = new DuitangInfo();
					info.setId(model.id);
					info.setTitle(model.title);
					info.setItemId(model.itemId);
					mMainActivity.addFmWaterfallsDetailFrgment(info);
				}
			}
		});
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showProgressDialog(R.string.progress_title, R.string.progress_message);
				// Switching tabs drops the other list's rows and restarts paging at page 1, so
				// pages from the two endpoints never mix.
				mData.clear();
				if (mMyAdapter != null) mMyAdapter.notifyDataSetChanged();
				pagenumber = 1;
				hasMore = true;
				if (checkedId == R.id.radio0) {
					action = "GetUserWaterfallList.ashx";// 我的帖子
				} else {
					action = "GetWaterfallFavoritesList.ashx";//我的收藏
				}
				showProgressDialog(R.string.progress_title, R.string.progress_message);
				reloadList();
			}
		});
		radio0.setText("我的帖子");
		radio1.setText("我的收藏");
		setBack(view);
		return view;
	}

	@Override
	protected void setData() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		reloadList();
	}

	/**
	 * Sends the current pagenumber without changing it; CallBack advances it once the page has
	 * actually arrived.
	 */
	private void reloadList() {
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("pageNumber", pagenumber + "");
		aj.put("pageSize", "" + 10);
		aj.put("userId", mMainActivity.getLoginUserId());
		// Set before the post and cleared in both CallBack paths, so the scroll listener cannot
		// request the same page twice.
		loading = true;
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.app.example:81/androidv22/" + action, aj, new CallBack());
	}

	private class CallBack extends AjaxCallBack<String> {
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			// Cleared before the isDestoryView check, so the flag is reset even when the view is
			// gone.
			loading = false;
			if (isDestoryView) return;
			Utils.Toast(mMainActivity, "没有查询到我的帖子");
		}

		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			loading = false;
			if (isDestoryView) return;
			WaterfallTieziParser parser = new WaterfallTieziParser();
			List<WaterfallTieziParser.WaterfallTieziModel> page = (List<WaterfallTieziParser.WaterfallTieziModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// A short page means the server has nothing further; a full page of exactly 10
				// leaves hasMore true, so one more request follows.
				if(page.size()<10)hasMore=false;
				// Page 1 replaces the list instead of appending, removing rows left from an
				// earlier tab or load.
				if (pagenumber==1) {
					mData.clear();
				}
				pagenumber++;
				mData.addAll(page);
				mMyAdapter.notifyDataSetChanged();
			} else {
				Utils.Toast(mMainActivity, ""+parser.error);
			}
			// Runs after both the success and the error branch, so an empty list also gets the
			// no-data toast after an error toast.
			if (mData.size() == 0) Utils.Toast(mMainActivity, getResources().getString(R.string.noData));
		}
	}

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when the list view offers no recycled one.
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_waterfalls_tiezi_listitem,null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.waterfallName); 
			TextView time = (TextView) convertView.findViewById(R.id.waterfallTime);
			WaterfallTieziParser.WaterfallTieziModel model = mData.get(position);
			name.setText(model.title);
			time.setText(model.createdTime);
			return convertView;
		}
	}
}
