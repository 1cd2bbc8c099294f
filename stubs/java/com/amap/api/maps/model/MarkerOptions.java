/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.MarkerOptions). Position and
 * title are kept; the stand-in map shows no snippet or icon.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
