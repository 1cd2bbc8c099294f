/*
 * Builds a personal-center menu whose rows each open a different screen through mMainActivity,
 * with a settings button in the title bar. setData sets the title and shows the notification mark
 * only while mMainActivity.getNewMsg() is above zero. Opening the consult history clears that mark
 * at once.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

/**
 * 个人中心
 * 
 */
@Deprecated
public class FmMainTab05Frgment extends BaseFragment implements
		View.OnClickListener {

	private ImageView imgNotication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_maintab05_fragment, null);
		setMenu(view, R.drawable.icon_set, new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View v) {
				mMainActivity.addFragmentOfSettting();
			}
		});
		view.findViewById(R.id.txtFormAck).setOnClickListener(this);
		view.findViewById(R.id.txtActy).setOnClickListener(this);
		view.findViewById(R.id.txtDaka).setOnClickListener(this);
		view.findViewById(R.id.txtConsultHistory).setOnClickListener(this);
		view.findViewById(R.id.txtAttentionHistory).setOnClickListener(this);
		view.findViewById(R.id.txtMyMessageHistory).setOnClickListener(this);
		view.findViewById(R.id.txtAppointmentHistory).setOnClickListener(this);
		view.findViewById(R.id.txtMyTiezhi).setOnClickListener(this);
		imgNotication = (ImageView) view.findViewById(R.id.imgNotication);
		view.findViewById(R.id.txtUserInfo).setOnClickListener(this);

		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "个人中心");
		// Checked again each time setData runs, so the mark follows the current count: a count of
		// 2 shows it and 0 hides it.
		if (mMainActivity.getNewMsg() > 0) {
			imgNotication.setVisibility(View.VISIBLE);
		} else {
			imgNotication.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtFormAck:
			mMainActivity.addFragmentOfConsultForm();
			break;
		case R.id.txtActy:
			mMainActivity.addFragmentOfActy();
			break;
		case R.id.txtDaka:
			// TODO 打卡
			break;
		case R.id.txtConsultHistory:
			// setNewMsg(true) is called and the mark hidden before navigating, so the dot
			// disappears without waiting for the next setData.
			mMainActivity.setNewMsg(true);
			imgNotication.setVisibility(View.GONE);
			mMainActivity.addFragmentOfConsultHistory();
			break;
		case R.id.txtAttentionHistory:
			mMainActivity.addFragmentOfAttentionHisList();
			break;
		case R.id.txtMyMessageHistory:
			mMainActivity.addFragmentOfMessage();
			break;
		case R.id.txtAppointmentHistory:
			mMainActivity.addFragmentOfAppointmentHisList();
			break;
		case R.id.txtMyTiezhi:
			mMainActivity.addFragmentOfMyTieZhi();
			break;
		case R.id.txtUserInfo:
			mMainActivity.addFragmentOfUserInfo();
			break;
		// Any id without its own case ends up here and shows a not-yet-open toast.
		default:
			Utils.Toast(mMainActivity, "暂未开放");
			break;
		}
	}
}
