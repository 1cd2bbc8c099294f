/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation): an Android
 * Location with the city the geocoder found for it (see LocationManagerProxy).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
