/*
 * Shows the user's gold balance with a web panel, plus a paged history of gold transactions that
 * can be swapped with a rules panel. setData() first fills the list from the cached first page,
 * then calls reloadData(), which posts a request for the page in pageNumber with a page size of
 * 30. CallBack appends each page to mData and advances pageNumber, and it stops paging once a page
 * comes back short. A pull-to-refresh resets pageNumber and hasMore, and scrolling to the list's
 * end while idle asks for the next page.
 */
package com.lorvara.android.zface.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.GoldConsumeParser;
import com.lorvara.android.zface.utils.Commend;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.PPWebView;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmUSFragment extends BaseFragment implements View.OnClickListener {
	private PPWebView pPWebView1;
	private TextView helloUser, goldNum, goldDiff;
	private Button usHistory, usRule;
	/**
	 * Backs MyAdapter; on a page-1 reply it is cleared before new rows are added, and later pages
	 * are appended.
	 */
	private List<GoldConsumeParser.GoleConsumeModel> mData = new ArrayList<GoldConsumeParser.GoleConsumeModel>();
	/**
	 * Set through setData(String) before the view shows it, and passed on to the share screen.
	 */
	private String goldCount = "0";
	/**
	 * The 1-based page the next request asks for, advanced only by a successful reply.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared once a reply holds fewer than 30 rows, which stops scroll-triggered loading until a
	 * refresh sets it again.
	 */
	private boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for again
	// at the list's end, or one a refresh overtook) would be appended to it.
	private CallBack mCallBack;
	private RTPullListView mListView;
	private MyAdapter mMyAdapter;
	private LinearLayout ruleLinear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_us_fragment, null);

		pPWebView1 = (PPWebView) view.findViewById(R.id.pPWebView1);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		setBack(view);
		setMenu(view, "分享", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				mMainActivity.addFmUSShareFragment(goldCount);
			}
		});
		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the reply replace mData and overwrite the cache
				// instead of appending.
				pageNumber = 1;
				hasMore = true;
				reloadData();
			}
		});
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped, the last visible position
				// equals the adapter's count, and more pages are expected.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount() && hasMore) {
					reloadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		usHistory = (Button) view.findViewById(R.id.usHistory);
		usRule = (Button) view.findViewById(R.id.usRule);
		usHistory.setOnClickListener(this);
		usRule.setOnClickListener(this);
		ruleLinear = (LinearLayout) view.findViewById(R.id.ruleLinear);
		helloUser = (TextView) view.findViewById(R.id.helloUser);
		goldNum = (TextView) view.findViewById(R.id.userGoldNum);
		goldDiff = (TextView) view.findViewById(R.id.userGoldDiff);
		return view;
	}

	/**
	 * Switches between the history list and the rules panel by swapping the two buttons'
	 * backgrounds and text colours and animating the panel that is shown in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usHistory:
			usRule.setBackgroundResource(R.drawable.us_right);
			usHistory.setBackgroundResource(R.drawable.us_left_sel);
			usRule.setTextColor(Color.parseColor("#ffffff"));
			usHistory.setTextColor(Color.parseColor("#8527d3"));
			ruleLinear.setVisibility(View.GONE);
			mListView.setAnimation(AnimationUtils.loadAnimation(mMainActivity,
					R.anim.scale_top_to_bottom));
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.usRule:
			usRule.setBackgroundResource(R.drawable.us_right_sel);
			usHistory.setBackgroundResource(R.drawable.us_left);
			usRule.setTextColor(Color.parseColor("#8527d3"));
			usHistory.setTextColor(Color.parseColor("#ffffff"));
			mListView.setVisibility(View.GONE);
			ruleLinear.setAnimation(AnimationUtils.loadAnimation(mMainActivity,
					R.anim.scale_top_to_bottom));
			ruleLinear.setVisibility(View.VISIBLE);
			break;
		default:
			Utils.Toast(mMainActivity, "暂未开放");
			break;
		}
	}

	public void setData(String goldNum) {
		this.goldCount = goldNum;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "个人中心");
		helloUser.setText("亲爱的" + mMainActivity.getUserName() + "，您现有：");
		goldNum.setText(Html.fromHtml("美金(<font color='#8527d3'>" + goldCount
				+ "</font>)"));
		pPWebView1.loadUrl("http://api.app-server.example:81/api/mj.aspx");
		// The cache holds the raw first-page response, so rows can be shown before the network
		// answers; the result of reloadData() then replaces them.
		CacheData cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_US);
		if (cacheData != null) {
			String t = cacheData.getCacheData();
			mData = (List<GoldConsumeParser.GoleConsumeModel>) new GoldConsumeParser().parser(t);
			mMyAdapter.notifyDataSetChanged();
		}
		reloadData();
	}

	private void reloadData() {
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("userId", mMainActivity.getLoginUserId());
		// Must match the 30 that CallBack compares the page size against to decide whether more
		// pages exist.
		aj.put("pageSize", "30");
		aj.put("pageNumber", pageNumber + "");
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		mCallBack = new CallBack();
		new FinalHttp().post("http://api.app-server.example:81/androidv20/GetGoldConsumeList.ashx", aj,
				mCallBack);
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is closed for every reply, even one that is dropped by the check below.
			cancelProgressDialog();
			if (!isDestoryView && this == mCallBack) {
				GoldConsumeParser parser = new GoldConsumeParser();
				List<GoldConsumeParser.GoleConsumeModel> temp = (List<GoldConsumeParser.GoleConsumeModel>) parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					// For example, a page with 12 rows sets hasMore to false, while a full page of
					// 30 leaves it true, so one extra request may come back empty.
					if (temp.size() < 30) {
						hasMore = false;
					}
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
						// Only page 1 is cached, which is why setData() can restore the first page
						// alone.
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_US);
					}
					mData.addAll(temp);
					pageNumber++;
					if (mMyAdapter != null) {
						mMyAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-success status ends the refresh spinner but keeps the current rows and
					// page number.
					mListView.onRefreshComplete();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			// After the view is destroyed the list and the activity context are no longer touched.
			if (!isDestoryView) {
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, strMsg);
			}
		}
	}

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
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_us_listitem, null);
			}
			TextView consumeTime1 = (TextView) convertView
					.findViewById(R.id.consumeTime1);
			TextView consumeTime2 = (TextView) convertView
					.findViewById(R.id.consumeTime2);
			TextView consumeItem = (TextView) convertView
					.findViewById(R.id.consumeItem);

			TextView consumeType = (TextView) convertView
					.findViewById(R.id.consumeType);
			TextView consumeNum = (TextView) convertView
					.findViewById(R.id.consumeNum);
			GoldConsumeParser.GoleConsumeModel model = mData.get(position);
			String createdTime = model.createdTime;
			// createdTime must hold at least 11 characters: the first 11 go to the first field,
			// and the rest go to the second.
			consumeTime1.setText(createdTime.substring(0, 11));
			consumeTime2.setText(createdTime
					.substring(11, createdTime.length()));
			// A usageMode of 1 marks a gain with "+"; every other value is shown as a spend with
			// "-".
			if (model.usageMode == 1) {
				consumeType.setText("+");
			} else {
				consumeType.setText("-");
			}
			consumeNum.setText(model.goldNum + "");
			// ruleId is 1-based, so rule 1 shows Commend.ruleArr[0].
			consumeItem.setText(Commend.ruleArr[model.ruleId - 1]);
			return convertView;
		}
	}
}
