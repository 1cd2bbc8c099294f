/*
 * Shows the user's appointment records and lets them be deleted in an edit mode. setData requests
 * one page of 10 records, and CallBack replaces mData with the parsed list and refreshes the
 * adapter. The title button flips isEditModel and redraws the rows, which then show a delete icon.
 * Tapping that icon sends a delete request, and on success CallBackDelAppointment removes that
 * record from mData.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.AppointmentHisListParser;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmAppointHistoryFragment extends BaseFragment {
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private List<AppointmentHisListParser.AppointmentListModel> mData = new ArrayList<AppointmentHisListParser.AppointmentListModel>();
	/**
	 * Read by getView on every bind, so a toggle only takes effect after notifyDataSetChanged.
	 */
	private boolean isEditModel = false;

	/**
	 * Sent as pageNumber; nothing shown changes it, so only the first page is requested.
	 */
	int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymessage, null);
		setBack(view);
		setMenu(view, "编辑", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {

				isEditModel = !isEditModel;

				if (isEditModel) {
					((Button) v).setText("完成");
				} else {
					((Button) v).setText("编辑");
				}
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
			}
		});

		// The adapter is created here, before setData's request, so the reply handler always has
		// one to notify.
		mMyAdapter = new MyAdapter();
		mListView = (ListView) view.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppointmentHisListParser.AppointmentListModel model = mData.get(position);

				String orgId = model.HospitalID;
				String showName = model.showName;

			}
		});
		return view;
	}

	protected void setData() {
		setTitle(getView(), "预约记录");

		BaseAjaxParams params = new BaseAjaxParams();
		params.put("id", "31");
		params.put("userid", mMainActivity.getLoginUserId());
		params.put("pageSize", "10");
		params.put("pageNumber", "" + pageNumber);
		FinalHttp fh = new FinalHttp();
		fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", params, new CallBack());

	}

	/**
	 * Unlike the other handlers here, it neither closes a dialog nor checks isDestoryView; setData
	 * opens no dialog for this request.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			AppointmentHisListParser parser = new AppointmentHisListParser();
			// mData is replaced, not filled; the adapter reads the field on every call, so it
			// picks up the new list on notify.
			mData = (List<AppointmentHisListParser.AppointmentListModel>) parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				mMyAdapter.notifyDataSetChanged();
				if (mData.size() == 0) {
					Utils.Toast(mMainActivity, "没有记录");
				}

			} else {
				Utils.Toast(mMainActivity, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

		}
	}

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
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_appointment_item, null);
			}
			TextView txtShowName = (TextView) convertView
					.findViewById(R.id.txtShowName);
			AppointmentHisListParser.AppointmentListModel model = mData.get(position);
			txtShowName.setText(model.showName);

			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);

			// Each bind sets the tag to the row's current record, so a recycled view deletes the
			// right one; outside edit mode the icon is made unclickable, which keeps its old
			// listener from firing.
			if (isEditModel) {
				imageView1.setClickable(true);
				imageView1.setImageResource(R.drawable.icon_voice_x);
				imageView1.setOnClickListener(this);
				imageView1.setTag(mData.get(position));
				// The slide-in animation replays on every bind in edit mode, including when rows
				// scroll back into view.
				imageView1.startAnimation(AnimationUtils.loadAnimation(
						mMainActivity, R.anim.push_left_in));
			} else {
				imageView1.setClickable(false);
				imageView1.setImageResource(R.drawable.more);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			final AppointmentHisListParser.AppointmentListModel model = (AppointmentHisListParser.AppointmentListModel) v
					.getTag();

			showProgressDialog(R.string.progress_title,
					R.string.progress_message);

			BaseAjaxParams params = new BaseAjaxParams();
			params.put("id", "35");
			params.put("UserID", mMainActivity.getLoginUserId());
			// The server gets only the user and HospitalID to identify the record.
			params.put("HospitalID", model.HospitalID);

			FinalHttp fh = new FinalHttp();
			fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", params, new CallBackDelAppointment(model));
		}

	}

	/**
	 * Keeps the tapped record so the reply can remove exactly that entry.
	 */
	private class CallBackDelAppointment extends AjaxCallBack<String> {

		AppointmentHisListParser.AppointmentListModel model;

		public CallBackDelAppointment(AppointmentHisListParser.AppointmentListModel model) {
			this.model = model;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Closing the dialog before the isDestoryView check means it is dismissed even if the
			// view was torn down.
			cancelProgressDialog();
			if (isDestoryView)
				return;

			BaseParser bp = new BaseParser() {
			};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "删除成功");

				// List.remove(Object) drops the first entry equal to the kept record.
				mData.remove(model);
				mMyAdapter.notifyDataSetChanged();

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
							+ getResources().getString(
									R.string.afinal_errnet));

			cancelProgressDialog();

		}
	}
}
