/*
 * Shows one image full screen and closes on tap: setData stretches the ImageView to fill its
 * parent and loads mUrl through the activity's shared bitmap loader, and a tap on the root layout
 * pops the back stack.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvara.android.zface.R;

public class FmPhotoFragment extends BaseFragment {

	private String mUrl = "";
	private ImageView imageView;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_photo_fragment, null);

		view.findViewById(R.id.linearLayoutRoot).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						getFragmentManager().popBackStackImmediate();
					}
				});

		imageView = (ImageView) view.findViewById(R.id.imageView1);

		return view;

	};

	@Override
	protected void setData() {
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mMainActivity.mFinalBitmap.display(imageView, mUrl);

	}

	/**
	 * Call before setData, which reads mUrl; if it is never called, mUrl stays empty.
	 */
	public void setUrl(String url) {
		this.mUrl = url;

	}

}
