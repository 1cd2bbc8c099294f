/*
 * Stand-in for AMap's internal helper com.autonavi.aps.amapapi.Utils: toast() shows an
 * Android Toast.
 */
package com.autonavi.aps.amapapi;

import android.content.Context;
import android.widget.Toast;

public class Utils {
	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
