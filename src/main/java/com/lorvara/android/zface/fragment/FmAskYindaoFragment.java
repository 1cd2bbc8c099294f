/*
 * Shows a full-screen guide layout that removes itself from the back stack when tapped anywhere;
 * setData and the View.OnClickListener switch have nothing to do.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.android.zface.R;

public class FmAskYindaoFragment extends BaseFragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle args) {
		View view = inflater.inflate(R.layout.fragment_ask_yindao_fragment, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});

		return view;
	}

	@Override
	protected void setData() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		}
	}

}
