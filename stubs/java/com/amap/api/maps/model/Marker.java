/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.Marker): a marker on the
 * stand-in map, with the position and title it was added with.
 */
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
