/*
 * Parses a "tbclasslist" array from the reply into DCListModel entries holding a name, remark, id,
 * logo link and reply counts. The "state" code is read first; a failed read is only printed,
 * leaving status at whatever value it already had. Every field uses a strict getter, so one
 * missing key stops the loop and the entries parsed up to that point are returned.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析帖子列表
 */
public class DCListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		try {
			status = joObject.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built outside both try blocks so the empty list is returned when status is not
		// SUCCESS_CODE.
		List<DCListModel> list = new ArrayList<DCListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("tbclasslist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					DCListModel model = new DCListModel();
					model.classname = temp.getString("classname");
					model.beizhu = temp.getString("beizhu");
					model.tid = temp.getInt("tid");
					model.replycount = temp.getInt("replycount");
					// Filled from the "classlogo" key.
					model.classloglo = temp.getString("classlogo");

					model.replytodaycount = temp.getInt("replytodaycount");

					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class DCListModel implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * 帖子标题名称
		 */
		public String classname;
		/**
		 * 帖子标题备注
		 */
		public String beizhu;
		/**
		 * 帖子标题id
		 */
		public int tid;
		public int replytodaycount;
		/**
		 * 回复总量
		 */
		public int replycount;
		/**
		 * 帖子标题图像链接
		 */
		public String classloglo;

	}
}
