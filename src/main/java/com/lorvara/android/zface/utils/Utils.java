package com.lorvara.android.zface.utils;

import java.io.File;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 
 * @category 常用工具类
 */
public class Utils {

	/**
	 * @category 短提示
	 */
	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @category 设备号
	 * @return IMEI when the phone gives it, else ANDROID_ID; "" rather than null
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Newer systems give the IMEI to no ordinary app.
			e.printStackTrace();
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * @category 隐藏软键盘
	 */
	public static void setHideInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * @category 为输入框显示或隐藏软键盘
	 */
	public static void setInputMethod(Activity activity, final EditText editText, boolean show) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			editText.requestFocus();
			// Callers may ask before the field is on screen; post runs once it is attached.
			editText.post(new Runnable() {
				@Override
				public void run() {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * @category 可写的文件夹
	 * @return the path, ending in "/"
	 */
	public static String getExtendCardDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * @category 手机号校验：11位，1开头，第二位3-9
	 */
	public static boolean matchPhone(String phone) {
		if (phone == null) {
			return false;
		}
		return phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * @category 拨打电话：有拨号权限时直接拨出，否则打开拨号盘
	 */
	public static void callHotLine(Context context, String phone) {
		String action = Intent.ACTION_DIAL;
		if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			action = Intent.ACTION_CALL;
		}
		Intent intent = new Intent(action, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * @category 用浏览器打开网址
	 */
	public static void openBrowser(Context context, String url) {
		// The site is shown as text, often without its scheme (www...).
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * @category px转dip
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * @category 按名字取图片资源id，没有时为0
	 */
	public static int getResoureId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
