/*
 * Lists the comments on one content item and lets the logged-in user add one. setID() must supply
 * the content id before setData() runs, since both the list request and the post request send it.
 * CallBack swaps in the fetched list and refreshes MyAdapter, which reads mData directly. Pressing
 * send posts the text, and on success CallBackCommend appends a local entry instead of reloading
 * the list.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.CommentListParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmCommentListFragment extends BaseFragment implements View.OnClickListener {
	private ListView mListView;
	private EditText mEditText;
	private String mId;
	/**
	 * Shared by both callbacks and the adapter: CallBack replaces the list and CallBackCommend
	 * appends to it.
	 */
	private List<CommentListParser.CommentListModel> mData = new ArrayList<CommentListParser.CommentListModel>();
	private MyAdapter mMyAdapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_commentlist_fragment, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);
		mEditText = (EditText) view.findViewById(R.id.edtSms);
		view.findViewById(R.id.btnSend).setOnClickListener(this);
		mEditText = (EditText) view.findViewById(R.id.edtSms);
		setBack(view);
		return view;

	}

	public void setID(String id) {
		mId = id;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "评论");
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "9");
		aj.put("contentid", mId);
		new FinalHttp().get("http://api.app.example:81/androidv10/default.aspx", aj, new CallBack());
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			CommentListParser parser = new CommentListParser();
			List<CommentListParser.CommentListModel> data = (List<CommentListParser.CommentListModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// The list is replaced only on a success status. On an error the old entries stay
				// and the parser's error is toasted.
				mData = data;
				mMyAdapter.notifyDataSetChanged();
			} else {
				Utils.Toast(mMainActivity, parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			// A null list counts as zero rows.
			return mData == null ? 0 : mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered. The three text fields are
			// rebound for every position, so a reused row never keeps old text.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_commentlist_item, null);
			}
			TextView txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txtDate);
			TextView txtContent = (TextView) convertView.findViewById(R.id.txtCommend);
			txtUserName.setText("用户"+mData.get(position).uid);
			txtContent.setText(mData.get(position).content);
			txtCreateTime.setText(mData.get(position).createtime);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSend) {
			// Only a completely empty field is rejected. Text made of spaces is sent.
			if (mEditText.getText().toString().equals("")) {
				Utils.Toast(mMainActivity, "请输入内容");
				return;
			}
			BaseAjaxParams aj = new BaseAjaxParams();
			aj.put("id", "7");
			aj.put("contentid", mId);
			aj.put("userid", mMainActivity.getLoginUserId());
			aj.put("rcontent", mEditText.getText().toString());
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			new FinalHttp().get("http://api.app.example:81/androidv10/default.aspx", aj, new CallBackCommend());
		}
	}

	private class CallBackCommend extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			BaseParser paser = new BaseParser() {};
			paser.parser(t);
			if (paser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "评论成功");
				// The new entry takes the field's text at reply time, before the field is cleared
				// below. It has no createtime, so setText shows an empty date for it.
				final CommentListParser.CommentListModel model = new CommentListParser.CommentListModel();
				// the adapter adds the "用户" prefix itself
				model.uid = mMainActivity.getLoginUserId() + "";
				model.content = mEditText.getText().toString();
				mData.add(model);
				mMyAdapter.notifyDataSetChanged();
				mEditText.setText("");
				// The selection is posted so it runs after the list has taken the new count,
				// scrolling to the row just added at the end.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection((mMyAdapter.getCount()-1));
					}
				});
			} else {
				Utils.Toast(mMainActivity, "" + paser.error);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}
	}
}
