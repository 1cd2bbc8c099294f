/*
 * Lists the logged-in user's appointments, fetched with a single HTTP POST. setData sets the title
 * and calls reloadList, which sends nothing and shows no dialog when no user id is known. CallBack
 * dismisses the progress dialog, parses the reply and appends the rows to mData, which MyAdapter
 * draws as hospital name, item title and creation time.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.MyAppointmentParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmMyAppointmentFrgment extends BaseFragment {
	RTPullListView mListView;
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * Only ever appended to: each successful reply adds its rows after those already held, and
	 * nothing shown clears it.
	 */
	private List<MyAppointmentParser.AppintmentModel> mData = new ArrayList<MyAppointmentParser.AppintmentModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_appointment_fragment,
				null);
		setBack(view);
		mListView = (RTPullListView) view
				.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);
		return view;
	}

	private void reloadList() {
		AjaxParams aj = new AjaxParams();
		String userId = mMainActivity.getLoginUserId();
		// Returning before showProgressDialog means a missing or empty user id never leaves a
		// dialog open with no callback to close it.
		if (userId == null || "".equals(userId))
			return;
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		aj.put("userId", userId);
		new FinalHttp().post("http://api.service.example:81/androidv21/GetMyHosSaleItemOrderList.ashx",
				aj, new CallBack());
	}

	@Override
	protected void setData() {
		setTitle(getView(), "我的预约");
		reloadList();
	}

	private class CallBack extends AjaxCallBack<String> {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// When the view is already destroyed this returns before cancelProgressDialog, so the
			// dialog is only dismissed while the view exists.
			if (isDestoryView)
				return;
			cancelProgressDialog();
			MyAppointmentParser parser = new MyAppointmentParser();
			List<MyAppointmentParser.AppintmentModel> temp = (List<MyAppointmentParser.AppintmentModel>) parser
					.parser(t);
			// On a status other than success the parsed rows are discarded, but the adapter is
			// still refreshed and the list keeps the rows it had before.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mData.addAll(temp);
			}
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isDestoryView)
				return;
			cancelProgressDialog();
			Utils.Toast(mMainActivity, "获取我的预约失败");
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
			// A row view is inflated only when none is passed in for reuse; all three text fields
			// are set on every call, so a recycled row always shows the model at its current
			// position.
			if (convertView == null)
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_my_appintment_listitem, null);
			TextView hospitalName = (TextView) convertView
					.findViewById(R.id.hospitalName);
			TextView itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			TextView itemTime = (TextView) convertView
					.findViewById(R.id.itemTime);
			MyAppointmentParser.AppintmentModel model = mData.get(position);
			hospitalName.setText(model.HospitalName);
			itemName.setText(model.Title);
			itemTime.setText(model.CreatedTime);
			return convertView;
		}

	}

}
