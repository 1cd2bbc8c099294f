/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.Projection). The stand-in map has no
 * screen, so its visible region is the whole world.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {

	Projection() {
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)));
	}
}
