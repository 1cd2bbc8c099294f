/*
 * Stand-in for AMap's location SDK (com.amap.api.location.LocationManagerProxy). It
 * hands on to Android's LocationManager: AMap's "lbs" (network positioning) is taken as
 * LocationManager.NETWORK_PROVIDER, and each fix reaches the listener as an AMapLocation
 * whose city is the locality android.location.Geocoder gives for it (null when the
 * geocoder has none).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// Only "lbs" is renamed; any other provider name goes to LocationManager unchanged.
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, findCity(location)));
			}
		};
		listeners.put(listener, forward);
		locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}

	private String findCity(Location location) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			// A geocoder error is only printed, so the fix still reaches the listener, with a null
			// city.
			e.printStackTrace();
		}
		return null;
	}
}
