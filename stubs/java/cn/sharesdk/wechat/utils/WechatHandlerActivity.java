/*
 * Stand-in for ShareSDK's WeChat callback screen
 * (cn.sharesdk.wechat.utils.WechatHandlerActivity). No WeChat answer is handled: the
 * screen closes at once.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
