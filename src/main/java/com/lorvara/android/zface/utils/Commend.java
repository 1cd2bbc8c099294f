/*
 * Holds the app's server addresses, local storage paths, page size and points table as constants.
 */
package com.lorvara.android.zface.utils;

import android.os.Environment;

public class Commend {
	public static final String baseUrl = "http://api.service.example:81";
	public static final String baseUrltest = baseUrl + "/androidv20/";
	/** 版本 **/
	public static final String baseUrltest1 = baseUrl + "/androidv21/";
	/**
	 * The versioned base addresses are built as baseUrl plus a path, but server1, server3 and
	 * server4 repeat the same host as literals, so changing baseUrl does not change them.
	 */
	public static final String baseUrltest2 = baseUrl + "/androidv22/";
	public static final String server = baseUrl + "/androidv10/default.aspx";
	public static final String server1 = "http://api.service.example:81/api/default.aspx";
	public static final String server2 = "http://apiforum.service.example/";
	public static final String server3 = "http://api.service.example:81/api/searchHospitalBySatisfactionCity2/searchHospitalBySatisfactionCity2.aspx";
	public static final String server4 = "http://api.service.example:81/androidv20/";

	public static final String server5 = "http://api.partner.example/api/default.aspx";

	public final static String cache_path = "/cache_zface";
	/**
	 * Resolved once when the class loads, from the external storage directory at that time.
	 */
	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String IMAGE_PATH = BASE_PATH + "/zface/";
	public static final int page_size = 10;

	/** 积分规则 **/
	public static final String[] ruleArr = new String[] { "注册", "登录", "发帖",
			"回帖", "有效咨询", "填写评估表", "机构动态查看", "分享", "机构评论" };
	/**
	 * Runs parallel to ruleArr: both have nine entries, and index i gives the points for rule i,
	 * so 登录 at index 1 is worth 5.
	 */
	public static final Integer[] ruleNumArr = new Integer[] { 10, 5, 10, 5, 20,
			100, 1, 20, 10 };
}
