package com.lorvara.android.zface.share.util;

import android.content.Intent;
import android.util.Log;

import com.lorvara.android.zface.MainActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Result of a share started by ShareUtil. A finished share is told to MainActivity, which
 * credits the share gold, through the context of the last ShareUtil.showShare call.
 */
public class OneKeyShareCallback implements PlatformActionListener {
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Intent intent = new Intent(MainActivity.ACTION_SHARE_CALLBACK_RECEIVER);
		ShareUtil.ctx.sendBroadcast(intent);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.e("OneKeyShareCallback", "share failed", t);
	}

	@Override
	public void onCancel(Platform platform, int action) {

	}
}
