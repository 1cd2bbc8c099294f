/*
 * Shows the logged-in user's followed organisations as a list paged ten at a time, and loads the
 * next page when scrolling stops on the last row. Each id in a loaded page is stored as true in
 * the preferences file named by FmOrgDetailFragment.appoving, and a cancelled follow is stored as
 * false. pageNumber and hasMore carry the paging state between reloadList and CallBack. An edit
 * toggle in the title bar switches rows between opening the organisation detail and showing a
 * delete icon that sends a cancel request.
 */
package com.lorvara.android.zface.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.AttentionHisListParser;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 关注列表
 * 
 */
public class FmAttentionListFragment extends BaseFragment {
	private ListView mListView;
	/**
	 * Backs MyAdapter; later pages are appended, and the list is cleared only when a page-1 reply
	 * arrives.
	 */
	private List<OrgListModel> mData = new ArrayList<OrgListModel>();
	private MyAdapter mMyAdapter;
	private boolean isEditModel = false;
	/**
	 * The page reloadList asks for next; it advances only after a successful reply, so a failed or
	 * rejected request is retried with the same number.
	 */
	private int pageNumber = 1;
	/**
	 * Set to false once a page comes back short; after that, scrolling to the end sends no more
	 * requests.
	 */
	boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for again
	// at the list's end) would be appended to it.
	private CallBack mCallBack;
	private SharedPreferences mSharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle args) {
		View view = inflater.inflate(R.layout.fragment_attentionlist_fragment,
				null);
		setBack(view);

		mListView = (ListView) view.findViewById(R.id.listView1);

		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mSharedPreferences = mMainActivity.getSharedPreferences(
				FmOrgDetailFragment.appoving, Context.MODE_PRIVATE);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滚动停止，且已经显示到底部
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount() - 1) {
					if (hasMore) {
						reloadList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode, row taps do nothing, so the only action is the delete icon.
				if (!isEditModel)
					mMainActivity.addFmHosptialMainDetailFragment(mData
							.get(position));
			}
		});

		setMenu(view, "编辑", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View item) {
				isEditModel = !isEditModel;
				if (isEditModel) {
					((Button) item).setText("完成");
				} else {
					((Button) item).setText("编辑");
				}
				if (mMyAdapter != null) {
					// Invalidating the data set makes every visible row rebind in getView, so all
					// icons switch between delete and more together.
					mMyAdapter.notifyDataSetInvalidated();
					mListView.postInvalidate();
				}

			}
		});

		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "我的关注");
		reloadList();
	}

	/**
	 * Always asks for the current pageNumber; setData calls it for the first page and the scroll
	 * listener calls it for each later page.
	 */
	private void reloadList() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		// 需要异步提交 get接口
		BaseAjaxParams aj = new BaseAjaxParams();
		// 第一个参数:接口id
		aj.put("id", "29");
		// 第二个参数:用户id
		aj.put("userid", mMainActivity.getLoginUserId());
		// 第三个参数:分页参数
		aj.put("pageSize", "10");
		aj.put("pageNumber", pageNumber + "");
		mCallBack = new CallBack();
		new FinalHttp().get("http://api.clinic-app.example:81/androidv10/default.aspx", aj, mCallBack);
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The dialog is cancelled even for a stale reply, but only the latest callback may
			// change the list.
			if (isDestoryView == false && this == mCallBack) {
				AttentionHisListParser parser = new AttentionHisListParser();
				List<OrgListModel> temp = (List<OrgListModel>) parser.parser(t);
				if (temp.size() == 0) {
					Utils.Toast(mMainActivity, "没有记录");
				}
				// Every returned id is marked as followed before the status is checked.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				for (int i = 0; i < temp.size(); i++) {
					editor.putBoolean(temp.get(i).id, true);
				}
				editor.commit();
				if (parser.status == BaseParser.SUCCESS_CODE) {
					// The threshold matches the pageSize parameter: 7 rows clears hasMore, while
					// exactly 10 allows one more request, which may come back empty and toast
					// "没有记录".
					if (temp.size() < 10) {
						hasMore = false;
					}
					// Page 1 replaces the list and later pages append to it, then the counter
					// moves on to the next page.
					if (pageNumber == 1)
						mData.clear();
					mData.addAll(temp);
					pageNumber++;
					mMyAdapter.notifyDataSetChanged();
				} else {
					com.autonavi.aps.amapapi.Utils.toast(mMainActivity,
							parser.error);
				}
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			Utils.Toast(mMainActivity, "获取关注机构失败：" + strMsg);
		}
	}

	private class CallBackCancelFav extends AjaxCallBack<String> {
		/**
		 * Holds the row being cancelled, so that on success that same object can be unmarked in
		 * preferences and removed from mData.
		 */
		OrgListModel model;

		public CallBackCancelFav(OrgListModel model) {
			this.model = model;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView == false) {
				BaseParser parser = new BaseParser() {
				};
				parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					com.autonavi.aps.amapapi.Utils.toast(mMainActivity, "删除成功");
					// The false flag is written only after the server reports success, so a failed
					// cancel leaves both the preference and the row unchanged.
					mSharedPreferences.edit().putBoolean(model.id, false).commit();
					mData.remove(model);
					mMyAdapter.notifyDataSetChanged();
				} else {
					com.autonavi.aps.amapapi.Utils.toast(mMainActivity,
							parser.error + "");
				}
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity,
					mMainActivity.getResources().getString(R.string.afinal_errnet) + "");
			cancelProgressDialog();
		}
	}

	/**
	 * Also acts as the click listener for the delete icon; the clicked row's model travels in the
	 * icon's tag.
	 */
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
			// Rows are recycled, so every branch below sets visibility both ways; otherwise a
			// reused row would keep the previous row's icons.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_org_item, null);
			}
			TextView txtOrgName = (TextView) convertView
					.findViewById(R.id.txtOrgName);
			ImageView logo = (ImageView) convertView
					.findViewById(R.id.imgCountryLogo);
			ImageView logo1 = (ImageView) convertView
					.findViewById(R.id.imgCountryLogo1);
			TextView txtCommend = (TextView) convertView
					.findViewById(R.id.txtCommend);
			ImageView rmbImg = (ImageView) convertView
					.findViewById(R.id.rmbImg);
			OrgListModel model = mData.get(position);
			// A non-empty icon URL is loaded into logo with a placeholder bitmap; a null or empty
			// URL shows the static placeholder in logo1 instead.
			if (model.HospitalIcon != null && !"".equals(model.HospitalIcon)) {
				mMainActivity.mFinalBitmap
						.display(logo, model.HospitalIcon,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.empty_photo));
				logo1.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
			} else {
				logo1.setBackgroundResource(R.drawable.empty_photo);
				logo1.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
			}

			// For example, ConNum 3 and CommentNum 5 show as "咨询3次|好评5次".
			txtCommend.setText("咨询" + model.ConNum + "次|好评" + model.CommentNum
					+ "次");
			txtOrgName.setText(mData.get(position).showName);
			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);

			// isPartner 0 hides rmbImg; any other value shows it.
			if (model.isPartner == 0) {
				rmbImg.setVisibility(View.GONE);
			} else {
				rmbImg.setVisibility(View.VISIBLE);
			}
			// In edit mode the icon becomes a clickable delete button tagged with its row's model;
			// otherwise it shows the more icon and is made non-clickable, so no click reaches this
			// adapter.
			if (isEditModel) {
				imageView1.setClickable(true);
				imageView1.setImageResource(R.drawable.icon_voice_x);
				imageView1.setOnClickListener(this);
				imageView1.setTag(mData.get(position));
			} else {
				imageView1.setClickable(false);
				imageView1.setImageResource(R.drawable.more);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			showProgressDialog(R.string.progress_title,
					R.string.progress_message);
			// This is the model that getView stored in the tag when it bound the row.
			OrgListModel model = (OrgListModel) v.getTag();
			// 需要异步提交 get接口
			BaseAjaxParams aj = new BaseAjaxParams();
			// 第一个参数:接口id
			aj.put("id", "36");

			// 第二个参数:用户id
			aj.put("UserID", mMainActivity.getLoginUserId());

			// 第三个参数:机构id
			aj.put("HospitalID", model.id);

			// The row stays in mData until CallBackCancelFav sees a success status.
			new FinalHttp().get("http://api.clinic-app.example:81/androidv10/default.aspx", aj, new CallBackCancelFav(
					model));
		}
	}
}
