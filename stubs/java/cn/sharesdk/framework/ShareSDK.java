/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK). Sharing goes through
 * Android's own share chooser (see cn.sharesdk.onekeyshare.OnekeyShare), so there is
 * nothing to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
