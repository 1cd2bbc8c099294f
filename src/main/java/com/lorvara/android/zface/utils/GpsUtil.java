package com.lorvara.android.zface.utils;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

/**
 * 
 * @category GPS
 */
public class GpsUtil {

	/**
	 * Called at start and on every location fix. An app can no longer switch GPS on or off
	 * itself, and opening the settings screen on each fix would get in the way, so this only logs
	 * when the GPS provider is off; the network fix still comes.
	 */
	public static void openOrCloseGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d("GpsUtil", "GPS is off");
		}
	}
}
