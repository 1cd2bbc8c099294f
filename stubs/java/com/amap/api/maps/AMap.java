/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.AMap). It draws nothing: it keeps the
 * markers added to it; its camera never moves, so a camera listener is never called.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection();

	AMap() {
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Gives every marker ever added, as the live list, while AMap gives only those on the current
	 * screen.
	 */
	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
	}

	public Projection getProjection() {
		return projection;
	}
}
