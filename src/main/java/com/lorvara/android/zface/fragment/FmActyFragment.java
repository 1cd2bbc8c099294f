/*
 * Lists activity items in pages of 40 for one of two categories, which the user picks with a radio
 * group, with pull-to-refresh and load-more when scrolled to the end. reloadData always requests
 * page currentPage for category id. CallBack appends the reply to mData, advances currentPage and
 * clears hasMore on a short page; the radio group and refresh listener reset the page before
 * reloading. Each row asks the server to mark the item read and opens its detail screen, and its
 * follow button sends a request handled by CallBackFav. setData must run after onCreateView, since
 * it builds the adapter that the reply handler and scroll listener use.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.OrgDyncListParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmActyFragment extends BaseFragment {
	private RTPullListView mListView;
	private FinalBitmap mFinalBitmap;

	private MyAdapter mMyAdapter;
	private List<OrgDyncListParser.OrgDyncListModel> mData = new ArrayList<OrgDyncListParser.OrgDyncListModel>();
	private RadioGroup radioGroup1;

	/**
	 * Next page to request; reset to 1 on a tab change or refresh and incremented after every
	 * successful reply.
	 */
	private int currentPage = 1;

	/**
	 * Becomes false once a page returns fewer than 40 items; the scroll listener loads more only
	 * while it is true.
	 */
	private boolean hasMore = true;

	/**
	 * Category sent as the request id: "21" for the first radio button, "20" for the other.
	 */
	private String id = "21";
	// Only the reply to the latest request is shown; an earlier one (the other tab's, or the same
	// page asked for again at the list's end) would be appended to it.
	private CallBack mCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_acty_frgment, null);
		mFinalBitmap = FinalBitmap.create(mMainActivity);
		setBack(view);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showProgressDialog(R.string.progress_title,
						R.string.progress_message);
				// Clearing and notifying at once keeps the old tab's rows off screen while the new
				// list loads.
				mData.clear();
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
				currentPage = 1;
				hasMore = true;
				if (checkedId == R.id.radio0) {
					FmActyFragment.this.id = "21";

				} else {
					FmActyFragment.this.id = "20";
				}

				reloadData();
			}
		});

		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Only the paging state is reset here; mData is cleared when the page 1 reply
				// arrives, so the old rows stay visible until then.
				currentPage = 1;
				hasMore = true;
				reloadData();
			}
		});

		return view;
	}

	protected void setData() {
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more when scrolling stops with the last visible position equal to the item
				// count; the hasMore check stops requests after a short page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount()) {
					if (hasMore) {
						reloadData();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		reloadData();
	}

	private void reloadData() {

		BaseAjaxParams params = new BaseAjaxParams();
		params.put("id", id);
		params.put("page", currentPage + "");
		params.put("pagesize", "40");// 每一页显示40个

		params.put("userid", mMainActivity.getLoginUserId());

		FinalHttp fh = new FinalHttp();

		// Replacing mCallBack makes every earlier callback stale, so CallBack drops its reply.
		mCallBack = new CallBack();
		fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", params, mCallBack);
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The dialog is closed before these checks, so a stale or late reply still dismisses
			// it.
			if (isDestoryView || this != mCallBack)
				return;

			OrgDyncListParser parser = new OrgDyncListParser();
			List<OrgDyncListParser.OrgDyncListModel> temp = (List<OrgDyncListParser.OrgDyncListModel>) parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				if (temp.size() == 0) {
					Utils.Toast(mMainActivity, "查询为空");
				}
				// 本页返回不足40条时视为没有更多数据
				if (temp.size() < 40) {
					hasMore = false;
				}
				if (currentPage == 1) {
					mData.clear();
					mListView.onRefreshComplete();
				}
				// Example: the first load returns 40 items, so mData holds 40 and currentPage
				// becomes 2; scrolling to the end requests page 2, which returns 15, giving 55
				// items, hasMore false and currentPage 3.
				mData.addAll(temp);
				currentPage++;
				mMyAdapter.notifyDataSetChanged();
			} else {
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, "" + parser.error);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Unlike onSuccess, this has no mCallBack check, so any outstanding request's failure
			// closes the refresh header and shows the network toast.
			super.onFailure(t, errorNo, strMsg);

			cancelProgressDialog();

			if (isDestoryView)
				return;
			mListView.onRefreshComplete();
			Utils.Toast(
					mMainActivity,
					""
							+ getResources().getString(
									R.string.afinal_errnet));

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_acty_item, null);
			}

			final OrgDyncListParser.OrgDyncListModel model = mData.get(position);

			// A new listener is set on every bind, so a recycled row always opens the item it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设为已读
					BaseAjaxParams params = new BaseAjaxParams();
					params.put("id", "26");
					params.put("userid", mMainActivity.getLoginUserId());
					params.put("mid", model.mid + "");

					FinalHttp fh = new FinalHttp();
					fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", params, new SetReadCallBack());

					// The detail screen opens at once; the mark-read reply is not examined.
					mMainActivity.addFragmentOfActyDetail(model);

				}

				class SetReadCallBack extends AjaxCallBack<String> {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
					}
				}

			});

			TextView txtLogo = (TextView) convertView
					.findViewById(R.id.txtLogo);
			TextView txtCompany = (TextView) convertView
					.findViewById(R.id.txtCompany);
			TextView txtDate = (TextView) convertView
					.findViewById(R.id.txtDate);
			TextView txtContent = (TextView) convertView
					.findViewById(R.id.txtContent);
			txtContent.setLines(2);
			ImageView txtImg = (ImageView) convertView
					.findViewById(R.id.txtImg);
			Button btnAttention = (Button) convertView
					.findViewById(R.id.btnAttention);

			mFinalBitmap.display(txtLogo, model.hicon);
			mFinalBitmap.display(txtImg, model.img);

			txtCompany.setText(model.hname);
			txtDate.setText(model.createtime);

			txtContent.setText(model.content);

			// setClickable(false) is what keeps a recycled row's earlier listener and tag from
			// firing on an item already followed.
			if (model.attention == 1) {
				btnAttention.setText("已关注");
				btnAttention.setClickable(false);
			} else {
				btnAttention.setText("关注TA+");
				btnAttention.setClickable(true);
				btnAttention.setOnClickListener(this);
				// The tag carries the row's item to onClick, which all rows share.
				btnAttention.setTag(model);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			OrgDyncListParser.OrgDyncListModel model = (OrgDyncListParser.OrgDyncListModel) v.getTag();

			BaseAjaxParams params = new BaseAjaxParams();
			params.put("id", "34");
			params.put("UserID", mMainActivity.getLoginUserId());
			params.put("HospitalID", model.hid);

			showProgressDialog(R.string.progress_title,
					R.string.progress_message);
			FinalHttp fh = new FinalHttp();
			fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", params, new CallBackFav());
		}

	}

	/**
	 * Only reports whether following worked; model.attention is not changed here, so the row keeps
	 * showing the follow button.
	 */
	private class CallBackFav extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView)
				return;

			BaseParser bp = new BaseParser() {
			};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "关注成功");

			} else {
				Utils.Toast(mMainActivity, "" + bp.error);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			Utils.Toast(
					mMainActivity,
					""
							+ mMainActivity.getResources().getString(
									R.string.afinal_errnet));

			cancelProgressDialog();

		}
	}
}
