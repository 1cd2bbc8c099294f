/*
 * Builds a list of HospitalComment objects from the "CommentList" array of a successful reply.
 * Status is checked as left after the base call. A missing or JSON-null array gives an empty list,
 * and a bad entry stops the loop with earlier comments kept.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析医院评论列表
 * 
 * 
 */
public class HospitalCommentParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<HospitalComment> list = new ArrayList<HospitalComment>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = null;
				// isNull is true both for an absent key and for JSON null, so either case leaves
				// ja null.
				if (!joObject.isNull("CommentList")) {
					ja = joObject.getJSONArray("CommentList");
				}
				// The ja != null guard in the condition makes the loop run zero times when no
				// array was found.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					HospitalComment model = new HospitalComment();
					model.id = temp.getInt("Id");
					model.nickname = temp.getString("Nickname");
					model.userImage = temp.getString("UserImage");
					model.commentContent = temp.getString("CommentContent");
					model.createdTime = temp.getString("CreatedTime");
					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class HospitalComment implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * 评论的id
		 */
		public int id;
		/**
		 * 昵称
		 */
		public String nickname;
		/**
		 * 用户头像链接
		 */
		public String userImage;
		/**
		 * 评论内容
		 */
		public String commentContent;
		/**
		 * 评论时间
		 */
		public String createdTime;

	}
}
