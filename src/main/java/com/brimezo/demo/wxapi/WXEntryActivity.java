/*
 * Activity that inherits all of its WeChat callback handling from the ShareSDK handler base class.
 */
package com.brimezo.demo.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

}
