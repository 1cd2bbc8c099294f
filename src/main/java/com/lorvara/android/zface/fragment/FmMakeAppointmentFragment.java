/*
 * Collects a name, phone number and sex for an appointment on a sale item and posts them along
 * with the logged-in user id. The caller must pass the item through setData(model) before the form
 * is submitted, because makeAppointment reads mModel.Id. Validation stops at the first problem and
 * shows a toast. On success, CallBack closes the progress dialog, leaves this screen and
 * broadcasts a refresh for the sale item list.
 */
package com.lorvara.android.zface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.SaleItemListParser;
import com.lorvara.android.zface.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmMakeAppointmentFragment extends BaseFragment {
	private EditText edtNameTxt;
	private EditText edtPhoneTxt;
	private SaleItemListParser.SaleItemListModel mModel;
	private RadioButton womenRadio;
	private RadioButton manRadio;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_make_appointment_fragment, null);
		setBack(view);
		edtNameTxt = (EditText) view.findViewById(R.id.edtUserName);
		edtPhoneTxt = (EditText) view.findViewById(R.id.edtUserPhone);
		womenRadio = (RadioButton) view.findViewById(R.id.womenRadio);
		manRadio = (RadioButton) view.findViewById(R.id.manRadio);
		view.findViewById(R.id.submitMakeAppointment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						makeAppointment();
					}
				});
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "预约挂号");
	}

	/**
	 * This overload is separate from the lifecycle setData(); it only stores the model for the
	 * later submit.
	 */
	public void setData(SaleItemListParser.SaleItemListModel model) {
		this.mModel = model;
	}

	public void makeAppointment() {
		String name = edtNameTxt.getText().toString();
		String phone = edtPhoneTxt.getText().toString();
		String userId = mMainActivity.getLoginUserId();
		// Checks run in this order: empty name, empty phone, phone format, then login. An empty
		// field also shakes its input with the snake animation.
		if (name != null && !"".equals(name)) {
			if (phone != null && !"".equals(phone)) {
				if(!Utils.matchPhone(phone)){
					Utils.Toast(mMainActivity, "请正确录入您的手机号码！");
				}else if(userId != null && !"".equals(userId)){
					AjaxParams aj = new AjaxParams();
					aj.put("hosSaleItemId", String.valueOf(mModel.Id));
					aj.put("userId", mMainActivity.getLoginUserId());
					aj.put("name", name);
					// Sends the tag of the women button when it is checked; in every other case it
					// sends the man button's tag.
					aj.put("sex", womenRadio.isChecked()?womenRadio.getTag().toString():manRadio.getTag().toString());
					aj.put("tel", phone);
					
					// Each callback branch that runs while the view still exists closes this
					// dialog.
					showProgressDialog(R.string.progress_title,R.string.progress_message);
					
					new FinalHttp().post("http://api.facehub.example:81/androidv21/AddHosSaleItemOrder.ashx", aj, new CallBack());
				}else{
                    Utils.Toast(mMainActivity, "您尚未注册成功，请您稍后再试！");
				}
			} else {
				edtPhoneTxt.startAnimation(AnimationUtils.loadAnimation(mMainActivity, R.anim.snake));
				Utils.Toast(mMainActivity, "请录入您的手机号码！");
			}
		} else {
			edtNameTxt.startAnimation(AnimationUtils.loadAnimation(mMainActivity, R.anim.snake));
			Utils.Toast(mMainActivity, "请录入您的姓名！");
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (!isDestoryView) {
				BaseParser parser = new BaseParser() {
				};
				parser.parser(t);
				// A non-success status shows the server's error text, and the form stays open so
				// the user can try again.
				if (parser.status != BaseParser.SUCCESS_CODE) {
					cancelProgressDialog();
					Utils.Toast(mMainActivity, parser.error + "");
					return;
				}
				Utils.Toast(mMainActivity, "您的信息已提交，医院将在近日与您联系，请保持手机畅通，感谢参与！");
				cancelProgressDialog();
				// Pops this form immediately, then broadcasts FmSaleItemListFragment's refresh
				// action so the list can reload.
				getFragmentManager().popBackStackImmediate();
				Intent intent = new Intent(FmSaleItemListFragment.ACTION_FmSaleItemListFragment_REFRESH);
				mMainActivity.sendBroadcast(intent);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				cancelProgressDialog();
				Utils.Toast(mMainActivity, "提交预约信息失败，可能是网络问题，请您稍后再试！");
			}
		}
	}
}
