/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent). There is no
 * update server: every check answers "no update" (status 1) to the listener set at the
 * time the answer comes, on the main thread after the calling code has run, as the
 * real check answers later from the network.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
