/*
 * Fills a UserInfo with id, name and token from the reply when status equals SUCCESS_CODE, and
 * returns a UserInfo in every case. The fields stay null when status differs, and a missing key
 * leaves that field and the later ones null.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;

import org.json.JSONException;

public class UserInfoParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);

		UserInfo userinfo = new UserInfo();

		if (status == SUCCESS_CODE) {

			try {
				userinfo.userId = joObject.getString("userID");
				userinfo.userName = joObject.getString("userName");
				userinfo.token = joObject.getString("token");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return userinfo;
	}

	/**
	 * @category 用户信息
	 */
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String userId;
		public String userName;
		public String token;
	}
}
