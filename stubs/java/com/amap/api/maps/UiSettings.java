/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.UiSettings). The stand-in map has no
 * controls to show.
 */
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
