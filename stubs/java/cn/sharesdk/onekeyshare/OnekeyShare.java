/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare). show()
 * hands the title, text, url and image path to Android's own ACTION_SEND chooser and
 * then reports completion to the callback on the main thread. The settings that only
 * ShareSDK's own platforms use (notification, address, title url, image url, silent,
 * platform, SSO) have no place in the chooser and are dropped.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.HashMap;

public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String url;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		String body = text == null ? "" : text;
		// Some callers already put the url into the text.
		if (url != null && !"".equals(url) && !body.contains(url)) {
			body = "".equals(body) ? url : body + " " + url;
		}
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (imagePath != null && !"".equals(imagePath)) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, title));

		// onComplete is posted right after the chooser opens, even if the user picks nothing, with
		// action 0 and an empty map; ShareSDK calls it only after a platform finishes sharing.
		final PlatformActionListener listener = callback;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(new Platform(), 0, new HashMap<String, Object>());
				}
			});
		}
	}
}
