/*
 * Produces OrgDyncListModel items from the "ItemList" array of an institution news feed. The raw
 * text is cleaned before the base parse, and the array is walked only when status equals
 * SUCCESS_CODE. Each element supplies ids, icon, title, image, content, time, name, three boolean
 * flags, an optional attention value and a read state.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构下的动态列表
 * 
 * 
 */
public class OrgDyncListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		// Removes "nbsp;" and line breaks from the whole string before JSON parsing, so "a&nbsp;b"
		// becomes "a&b" and text fields arrive without CR or LF.
		ret = ret.replace("nbsp;", "").replace("\r", "").replace("\n", "");
		super.parser(ret);
		List<OrgDyncListModel> list = new ArrayList<OrgDyncListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("ItemList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);

					OrgDyncListModel model = new OrgDyncListModel();
					model.mid = temp.getString("mid");
					model.hid = temp.getString("hid");
					model.hicon = temp.getString("hicon");
					model.title = temp.getString("title");
					model.img = temp.getString("img");
					model.content = temp.getString("content");
					model.createtime = temp.getString("createtime");
					model.hname = temp.getString("hname");
					model.hicon = temp.getString("hicon");
					model.yimin = temp.getBoolean("yimin");
					model.liuxue = temp.getBoolean("liuxue");
					model.hwfc = temp.getBoolean("hwfc");
					// attention is optional and defaults to 1 when the key is absent; every other
					// key is required, and a missing one ends the loop with the items parsed so
					// far.
					if(temp.has("attention")){
						model.attention=temp.getInt("attention");
					}else{
						model.attention=1;
					}

					model.isRead = temp.getInt("isRead");
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class OrgDyncListModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mid;
		public String hid;
		public String hicon;
		public String title;
		public String content;
		public String img;
		public String hname;
		public String createtime;
		// 1 已读 2 未读
		public int isRead;
		public boolean yimin;
		public boolean liuxue;
		public boolean hwfc;
		public int attention;
	}
}
