/*
 * Lists promotions page by page in a pull-to-refresh list, ten per request. setData first shows
 * the list cached under key 5, then requests page 1. Pulling down resets to page 1, and stopping
 * the scroll at the bottom requests the next page while hasMore holds. CallBack parses each reply,
 * replacing the list and caching the raw reply on page 1, or appending on later pages. Tapping an
 * item's sign-in text opens the detail fragment for that promotion through the activity.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.PreferentialParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@Deprecated
public class FmPreferentialFrgment extends BaseFragment {

	RTPullListView mListView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preferential_fragment,
				null);

		setBack(view);

		mListView = (RTPullListView) view.findViewById(R.id.listView1);

		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh starts paging over, so the page-1 reply will clear mData, and the
				// end-of-list flag is reopened.
				pageNumber = 1;
				hasMore = true;

				reloadList();
			}
		});

		mListView.setAdapter(mMyAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// With the header at position 0, the last data row sits at position
					// getCount(); e.g. with 20 loaded items this is true only when the item at
					// position 20 is the last visible one.
					if (view.getLastVisiblePosition() == mMyAdapter.getCount()) {// 表头占第0行
						// 加载更多
						if (hasMore) {
							reloadList();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		return view;
	};

	private void reloadList() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		AjaxParams aj = new AjaxParams();
		// Matches the fewer-than-10 test in CallBack.onSuccess that decides hasMore.
		aj.put("pageSize", "10");
		aj.put("pageNumber", pageNumber + "");
		FinalHttp fh = new FinalHttp();
		// Replacing mCallBack makes any still-pending earlier callback stale, so onSuccess drops
		// its reply.
		mCallBack = new CallBack();
		fh.post("http://api.appserver.example:81/androidv20/GetPromoList.ashx", aj, mCallBack);
	}

	private MyAdapter mMyAdapter = new MyAdapter();
	private List<PreferentialParser.PreferentialModel> mData = new ArrayList<>();
	private int pageNumber = 1;
	boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for by a
	// second stop at the bottom) would be appended to it.
	private CallBack mCallBack;

	private class MyAdapter extends BaseAdapter implements
			View.OnClickListener {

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
						R.layout.listview_preferential_listitem, null);
			}

			// 图片
			ImageView actionImg = (ImageView) convertView
					.findViewById(R.id.actionImg);
			// 标题
			TextView actionName = (TextView) convertView
					.findViewById(R.id.actionName);
			// 截止时间
			TextView actionEndTime = (TextView) convertView
					.findViewById(R.id.actionEndTime);
			// 地点
			TextView actionSite = (TextView) convertView
					.findViewById(R.id.actionSite);
			// 报名
			TextView actionPerson = (TextView) convertView
					.findViewById(R.id.actionPerson);

			PreferentialParser.PreferentialModel model = mData.get(position);

			actionName.setText(model.promoName);
			actionEndTime.setText(model.endTime);
			actionSite.setText(model.place);

			actionPerson.setText("" + model.totalSignup);

			mMainActivity.mFinalBitmap.display(actionImg, model.promoImage);

			TextView textSign = (TextView) convertView
					.findViewById(R.id.signIn);
			// The tag carries the row's model to the shared onClick below, since one listener
			// serves every recycled row.
			textSign.setTag(model);
			textSign.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			PreferentialParser.PreferentialModel model = (PreferentialParser.PreferentialModel) v.getTag();
			mMainActivity.addFragmentPreferentialDetail(model);
		}
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (!isDestoryView && this == mCallBack) {
				cancelProgressDialog();

				PreferentialParser parser = new PreferentialParser();
				List<PreferentialParser.PreferentialModel> temp = (List<PreferentialParser.PreferentialModel>) parser
						.parser(t);

				if (parser.status == BaseParser.SUCCESS_CODE) {

					// A short page ends paging; e.g. page 3 returning 7 items sets hasMore false,
					// and only a pull-to-refresh turns it back on.
					if (temp.size() < 10) {
						hasMore = false;
					}

					// pageNumber still names the page just received here, because it is
					// incremented only after this block.
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
						// Only the first page is cached, and that is what setData shows on the
						// next visit.
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, 5);
					}
					pageNumber++;

					mData.addAll(temp);

					if (mMyAdapter != null) {
						mMyAdapter.notifyDataSetChanged();
					}

				} else {
					mListView.onRefreshComplete();
					Utils.Toast(mMainActivity, "" + parser.error);
				}

			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				cancelProgressDialog();

				mListView.onRefreshComplete();

				Utils.Toast(mMainActivity, strMsg);
			}
		}
	}

	@Override
	protected void setData() {
		setTitle(getView(), "优惠");

		CacheData cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, 5);

		if (cacheData != null) {

			String cacheText = cacheData.getCacheData();
			// Assigns a new list to mData rather than filling the old one; the adapter reads the
			// mData field on every call, so it sees the cached rows.
			mData = (List<PreferentialParser.PreferentialModel>) new PreferentialParser()
					.parser(cacheText);
			mMyAdapter.notifyDataSetChanged();
		}

		// Runs even when the cache was shown, so the cached rows are replaced once page 1 arrives.
		reloadList();
	}

}
