/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.SupportMapFragment). No map is drawn:
 * the fragment shows an empty frame, and getMap() gives an AMap that keeps what is put
 * on it.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private AMap aMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public AMap getMap() {
		if (aMap == null) {
			aMap = new AMap();
		}
		return aMap;
	}
}
