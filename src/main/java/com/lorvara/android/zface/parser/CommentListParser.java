/*
 * Builds CommentListModel items, each holding uid, content and createtime as strings, from the
 * ItemList array of a successful response.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<CommentListModel> list = new ArrayList<CommentListModel>();
		// Non-success status, including a malformed body, leaves the list empty.
		if (status == SUCCESS_CODE) {
			try {
				// Any entry missing one of the three keys throws and stops the loop, keeping
				// comments already parsed.
				JSONArray ja = joObject.getJSONArray("ItemList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					CommentListModel model = new CommentListModel();
					model.uid = temp.getString("uid");
					model.content = temp.getString("content");
					model.createtime = temp.getString("createtime");
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class CommentListModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public String uid; // 用户名
		public String content; // 评价内容
		public String createtime; //评价时间

	}

}
