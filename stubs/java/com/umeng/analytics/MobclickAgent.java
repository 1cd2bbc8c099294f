/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is
 * counted or sent. The online setting "isPassDute" feeds the expiry check in
 * MainActivity.checkVerf(); it comes from the maker's server, so this stand-in always
 * refuses: every parameter reads "0".
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "0";
	}
}
