/*
 * Shows a fixed prompt layout that takes no data and closes itself, popping the back stack, when
 * its root layout is tapped.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.android.zface.R;

public class FmPromptFragment extends BaseFragment {
	

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_prompt_fragment, null);
		
		view.findViewById(R.id.linearlayoutRoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		return view;
	};

	/**
	 * Empty because the layout is static and nothing needs filling once the view exists.
	 */
	@Override
	protected void setData() {
		
	}

}
