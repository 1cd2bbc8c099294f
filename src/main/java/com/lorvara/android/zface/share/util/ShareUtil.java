/*
 * Configures a ShareSDK OnekeyShare with the given address, title, text, image and url, then shows
 * it on the given context with SSO authorization turned off.
 */
package com.lorvara.android.zface.share.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorvara.android.zface.R;

public class ShareUtil {
	/**
	 * Holds the context from the latest showShare call for other code to read; each call
	 * overwrites it.
	 */
	public static Context ctx; 
	public static void showShare(Context context, boolean silent, String platform,String address,String title,String text,String imagePath,String imageUrl,String url) {
		ctx = context;
		final OnekeyShare oks = new OnekeyShare();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, "整吧");
		// 地址是微信、人人网用到的，如果你只使用微信分享，这个字段可以省略
		oks.setAddress(address);
		// title标题，微信、人人网、QQ空间和Linked-In用到，如果你只使用QQ分享这个字段可以省略
		oks.setTitle(title);
		// titleUrl是QQ空间用到的
		oks.setTitleUrl("");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(imagePath);
		// imageUrl是图片的网络路径，新浪微博和Linked-In支持此字段
		oks.setImageUrl(imageUrl);
		// url是微信、Facebook等平台用到
		oks.setUrl(url);

		// 以下参数可以指定分享的平台，如果不指定，则会根据您集成ShareSDK后添加的平台一次模拟点击所有平台
		oks.setSilent(silent);
		// With a null platform, setPlatform is skipped and the share is not bound to one platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 快捷分享的操作结果通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback());

		oks.show(context);// 直接指定显示快捷分享
	}
}
