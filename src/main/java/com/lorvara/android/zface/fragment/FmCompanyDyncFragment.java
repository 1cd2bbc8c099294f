/*
 * Shows an organization's news as a paged pull-to-refresh list. setData(model) must set mModel
 * before setData() runs, because every request sends mModel.id as the hid. reloadList() asks for
 * the current pageNumber, and MyCallBack appends the result to mData and advances the page.
 * Pulling down resets the page to 1, so the next reply replaces the list. Tapping a row opens its
 * detail page in a web view.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.CompanyDyncParser;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 机构动态
 * 
 */
public class FmCompanyDyncFragment extends BaseFragment {
	private RTPullListView mListView;
	OrgListParser.OrgListModel mModel;
	private boolean hasMore = true;
	List<CompanyDyncParser.CompanyDyncModel> mData = new ArrayList<CompanyDyncParser.CompanyDyncModel>();
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * Next page to request, starting at 1. It is advanced after every successful reply.
	 */
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_companydync_fraagment, null);
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull resets paging, so the reply clears mData before adding rather than
				// appending to it.
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});
		mListView.setAdapter(mMyAdapter);
		setBack(view);
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "公司动态");
		reloadList();
	}

	private void reloadList() {

		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "7");
		aj.put("userid", mMainActivity.getLoginUserId());
		aj.put("page", pageNumber + "");
		aj.put("pagesize", "50");
		aj.put("hid", mModel.id);
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		new FinalHttp().get("http://api.app.example:81/api/default.aspx", aj, new MyCallBack());
	}

	public void setData(OrgListParser.OrgListModel model) {
		mModel = model;
	}

	private class MyCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			CompanyDyncParser parser = new CompanyDyncParser();
			List<CompanyDyncParser.CompanyDyncModel> temp = (List<CompanyDyncParser.CompanyDyncModel>) parser.parser(t);
			// A reply with fewer than 10 items clears hasMore, and a pull sets it back to true.
			if (temp.size() < 10) {
				hasMore = false;
			}
			// Only a page-1 reply clears the list and ends the pull-to-refresh animation; later
			// pages append. Example: after a pull pageNumber is 1, the reply replaces mData and
			// pageNumber becomes 2. A following reloadList without a pull then asks for page 2 and
			// appends it.
			if (pageNumber == 1) {
				mData.clear();
				mListView.onRefreshComplete();
			}
			pageNumber++;
			mData.addAll(temp);
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			// The refresh indicator is stopped on failure too, and mData is left as it was.
			mListView.onRefreshComplete();
			Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_acty_item, null);
			}
			CompanyDyncParser.CompanyDyncModel model = mData.get(position);
			TextView txtLogo = (TextView) convertView.findViewById(R.id.txtLogo);
			TextView txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			// Each row's content is held to two lines.
			txtContent.setLines(2);
			ImageView txtImg = (ImageView) convertView.findViewById(R.id.txtImg);
			Button button = (Button) convertView.findViewById(R.id.btnAttention);
			// Logo and picture load through the activity's shared FinalBitmap.
			mMainActivity.mFinalBitmap.display(txtLogo, model.hicon);
			mMainActivity.mFinalBitmap.display(txtImg, model.img);
			txtCompany.setText(model.hname);
			txtDate.setText(model.createtime);
			txtContent.setText(model.content);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is built at click time from the entry at this row's position plus
					// the login user id.
					mMainActivity.addFragmentOfWebView("http://api.app.example/api/dynamicShow.aspx?id=" + mData.get(position).mid+"&uid="+mMainActivity.getLoginUserId(),"机构动态详情", true);
				}
			});
			return convertView;
		}

		private class SetReadCallBack extends AjaxCallBack<String> {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
			}
		}
	}
}
