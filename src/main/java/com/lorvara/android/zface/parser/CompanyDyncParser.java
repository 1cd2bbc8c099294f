/*
 * Builds CompanyDyncModel items from the ItemList array, reading ids, title, image, content, time
 * and institution name and logo from each entry.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构动态
 */
public class CompanyDyncParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<CompanyDyncModel> list = new ArrayList<CompanyDyncModel>();
		// Unlike the other list parsers here, status is not checked: ItemList is read whenever it
		// exists, and its absence throws and returns an empty list.
		try {
			JSONArray ja = joObject.getJSONArray("ItemList");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				CompanyDyncModel model = new CompanyDyncModel();
				model.mid = jo.getInt("mid");
				model.hid = jo.getInt("hid");
				model.title = jo.getString("title");
				model.img = jo.getString("img");
				model.content = jo.getString("content");
				model.createtime = jo.getString("createtime");
				model.hname = jo.getString("hname");
				model.hicon = jo.getString("hicon");
				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * hwfc, yimin and liuxue are not set by this parser, so they stay false.
	 */
	public static class CompanyDyncModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public int mid;
		public int hid;// 机构id
		public String title; // 消息标题
		public String img; // 相关图片
		public boolean hwfc;
		public boolean yimin;
		public boolean liuxue;
		public String hname; // 机构名称
		public String hicon; // 机构logo
		public String createtime; // 消息时间
		public String content; // 消息内容
	}
}
