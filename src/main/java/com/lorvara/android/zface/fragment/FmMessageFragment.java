/*
 * Shows the logged-in user's messages as a paged list, fetched 30 at a time by HTTP GET, with an
 * edit mode that turns each row's icon into a delete control. setData starts the first request.
 * The scroll listener asks for the next page when the list comes to rest on its last row while
 * hasMore holds. CallBack parses each reply, clears mData on page 1, appends the rows, advances
 * pageNumber and refreshes MyAdapter. A row's delete icon carries its model as a tag, and
 * DelHisCallBack removes that model from mData when the server confirms the delete.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.MyMessageParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的消息页面
 * 
 * 
 */
@Deprecated
 public class FmMessageFragment extends BaseFragment {
	private ListView mListView;
	/**
	 * Rows drawn by MyAdapter; CallBack grows it a page at a time and DelHisCallBack shrinks it,
	 * and getView indexes it directly by position.
	 */
	private List<MyMessageParser.MyMessageModel> mData = new ArrayList<MyMessageParser.MyMessageModel>();
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * CallBack sets this to false once a page returns fewer than 30 rows, after which reaching the
	 * list's end sends no more requests; no shown code sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Toggled by the title button; getView reads it on every redraw to decide whether each row's
	 * icon acts as a delete control.
	 */
	private boolean isEditModel = false;
	/**
	 * Page to ask for next, starting at 1 and incremented after every reply that reaches the list
	 * update, so only the reply to page 1 replaces mData and later replies append to it.
	 */
	int pageNumber = 1;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for again
	// at the list's end) would be appended to it.
	private CallBack mCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymessage, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last item is reached
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() ==mMyAdapter.getCount()-1&&hasMore) {
					reloadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		setBack(view);
		setMenu(view, "编辑", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				// Refreshing the adapter redraws every visible row so its icon switches state, and
				// the button label shows the action that would leave the current mode.
				isEditModel = !isEditModel;
				if (isEditModel)
					((Button) v).setText("完成");
				else
					((Button) v).setText("编辑");
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "我的消息");
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		reloadList();
	}

	
	
	/**
	 * 重新加载列表数据
	 */
	private void reloadList() {
		// The page size sent here must stay equal to the 30 that CallBack compares against, or
		// hasMore would be cleared too early or never.
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "30");
		aj.put("userid", mMainActivity.getLoginUserId());
		aj.put("pageSize", "30");
		aj.put("pageNumber", pageNumber + "");
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		FinalHttp finalHttp = new FinalHttp();
		// Replacing mCallBack before the request is sent means any reply still pending from an
		// earlier call no longer matches and is dropped in onSuccess.
		mCallBack = new CallBack();
		finalHttp.get("http://api.service.example:81/androidv10/default.aspx", aj, mCallBack);
	}

	@SuppressWarnings("unchecked")
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The dialog is dismissed before this check, so even a dropped or late reply closes
			// it, while list state is left untouched.
			if (isDestoryView || this != mCallBack)
				return;
			MyMessageParser parser = new MyMessageParser();
			List<MyMessageParser.MyMessageModel> temp = (List<MyMessageParser.MyMessageModel>) parser
					.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mMyAdapter.notifyDataSetChanged();
				if (temp.size() == 0) {
					Utils.Toast(mMainActivity,
							"没有记录");
				}
			} else {
				com.autonavi.aps.amapapi.Utils.toast(mMainActivity, ""
						+ parser.error);
			}
			// These steps run after either branch of the status check. Example: a first reply of
			// 30 rows clears mData, keeps hasMore true, leaves 30 rows and sets pageNumber to 2; a
			// next reply of 12 rows appends to make 42 and sets hasMore false.
			if (pageNumber == 1)
				mData.clear();
			if (temp.size() < 30)
				hasMore = false;
			mData.addAll(temp);
			pageNumber++;
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, ""
					+ getResources().getString(R.string.afinal_errnet));
		}
	}

	/**
	 * Handles the reply to one delete request and keeps the model whose icon was clicked, so that
	 * model can be taken out of mData once the server reports success.
	 */
	private class DelHisCallBack extends AjaxCallBack<String> {
		MyMessageParser.MyMessageModel mModel;

		public DelHisCallBack(MyMessageParser.MyMessageModel model) {
			mModel = model;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				com.autonavi.aps.amapapi.Utils.toast(mMainActivity, "删除成功");
				mData.remove(mModel);
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
			} else {
				com.autonavi.aps.amapapi.Utils.toast(mMainActivity, ""
						+ parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			Utils.Toast(mMainActivity, ""
					+ mMainActivity.getResources().getString(R.string.afinal_errnet));
		}
	}

	/**
	 * Besides binding rows, the adapter is the click listener of every delete icon and reads the
	 * clicked row's model back from the view's tag.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listitem_mymessage_item, null);
			TextView txtUser = (TextView) convertView
					.findViewById(R.id.txtUserName);
			TextView txtMessage = (TextView) convertView
					.findViewById(R.id.txtMessage);
			txtUser.setText(mData.get(position).SenderName);
			txtMessage.setText(mData.get(position).MessageContent);
			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// Edit mode makes the icon a clickable delete control tagged with its row's model and
			// slides it in; the else branch resets both, because a recycled convertView may come
			// from a row drawn in edit mode.
			if (isEditModel) {
				imageView1.setClickable(true);
				imageView1.setImageResource(R.drawable.icon_voice_x);
				imageView1.setOnClickListener(this);
				imageView1.setTag(mData.get(position));
				imageView1.startAnimation(AnimationUtils.loadAnimation(mMainActivity, R.anim.push_left_in));
			} else {
				imageView1.setClickable(false);
				imageView1.setImageResource(R.drawable.more);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// delete the message attached to the clicked icon
			MyMessageParser.MyMessageModel model = (MyMessageParser.MyMessageModel) v
					.getTag();
			// Only the message id identifies what to delete; the list itself changes only in
			// DelHisCallBack after the reply arrives.
			AjaxParams aj = new AjaxParams();
			aj.put("id", "41");
			aj.put("messageID", model.messsageID);
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.get("http://api.service.example:81/androidv10/default.aspx", aj, new DelHisCallBack(model));
		}
	}

}
