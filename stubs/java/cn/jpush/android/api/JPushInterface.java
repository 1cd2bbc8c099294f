/*
 * Stand-in for JPush's push SDK (cn.jpush.android.api.JPushInterface). No push service
 * is reached: init and notification calls do nothing, and an alias and tags are taken
 * as set (result 0) with what was given.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		// Calls back at once, on the caller's thread; JPush reports the result later, after its
		// server answers.
		callback.gotResult(0, alias, tags);
	}

	public static void clearNotificationById(Context context, int notificationId) {
	}
}
