/*
 * Collects a name and phone number, checks them locally, and sends one GET request linked to the
 * logged-in user and to the hospital given through setData(HospitalBasicDetail). A progress dialog
 * stays up until CallBack cancels it. On a success status the fragment pops itself off the back
 * stack. The title-bar phone button dials the hospital's telephone, and the title shows the
 * hospital's showName, so the hospital model should be set before the view is shown.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser.HospitalBasicDetail;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 在线预约
 *
 */
@Deprecated
public class FmAppointmentFragment extends BaseFragment {

	private EditText edtUserName;// 用户名
	private EditText edtPhone;// 电话
	private Button btnCommit;
	private String mTitle;
	/**
	 * Starts as an empty instance, so mData itself is non-null until setData(HospitalBasicDetail)
	 * replaces it; with a null showName the title falls back to the fixed text.
	 */
	HospitalBasicDetail mData = new HospitalBasicDetail();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle args) {
		View view = inflater.inflate(R.layout.fragment_appointment_fragment,
				null);
		setBack(view);
		edtUserName = (EditText) view.findViewById(R.id.edtUserName);
		edtPhone = (EditText) view.findViewById(R.id.edtPhone);
		btnCommit = (Button) view.findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strUserName = edtUserName.getText().toString();
				String strPhone = edtPhone.getText().toString();
				// The name is checked before the phone, so one tap shows at most one toast, and a
				// request goes out only when both checks pass.
				if (strUserName.equals("")) {
					Utils.Toast(mMainActivity, "请输入您的名字");
				} else if (strPhone.equals("") || !Utils.matchPhone(strPhone)) {
					Utils.Toast(mMainActivity, "您的电话号码格式不正确");
				} else {
					showProgressDialog(R.string.progress_title,
							R.string.progress_message);
					BaseAjaxParams aj = new BaseAjaxParams();
					aj.put("id", "33");
					aj.put("UserID", mMainActivity.getLoginUserId());
					aj.put("HospitalID", mData.id);
					// The name and the phone are joined into one labelled string and sent in the
					// single TelephoneNo parameter.
					aj.put("TelephoneNo", "姓名" + strUserName + "   电话" + strPhone);
					new FinalHttp().get("http://api.clinic-app.example:81/androidv10/default.aspx", aj, new CallBack());
					// The keyboard is hidden right after the request is fired; nothing waits here
					// for the reply.
					Utils.setHideInputMethod(mMainActivity);
				}
			}
		});

		setMenu(view, R.drawable.icon_phone, new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View item) {
				Utils.callHotLine(mMainActivity, mData.telephone);
			}
		});

		return view;
	}

	public void setData(HospitalBasicDetail model) {
		mData = model;
	}

	@Override
	protected void setData() {
		// Reads getView(), so this must run after onCreateView has returned the layout.
		setTitle(getView(), mData.showName == null ? "在线预约" : mData.showName);
		Utils.setInputMethod(mMainActivity, edtUserName, true);
	}

	public void setData(String title) {
		mTitle = title;
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The dialog is cancelled before this check, so it never stays up, but parsing, the
			// toast and the back-stack pop are skipped once the view is gone.
			if (isDestoryView == false) {
				// An empty anonymous subclass is enough here, because only the status and error
				// fields that parser() fills are read.
				BaseParser parser = new BaseParser() {
				};
				parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					Utils.Toast(mMainActivity, "预约成功");
					getFragmentManager().popBackStackImmediate();
				} else {
					Utils.Toast(mMainActivity, parser.error + "");
				}
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			Utils.Toast(mMainActivity,
					getResources().getString(R.string.afinal_errnet) + "");
		}
	}
}
