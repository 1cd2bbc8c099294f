package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.android.zface.R;

/**
 * 在线咨询 (placeholder until the chat screen lands)
 */
public class FmConsultOnlineFormFragment extends BaseFragment {
	public void setData(Object obj) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_consult_onlineform_fragment, null);
	}

	@Override
	protected void setData() {
	}
}
