/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model.VisibleRegion).
 */
package com.amap.api.maps.model;

public class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
