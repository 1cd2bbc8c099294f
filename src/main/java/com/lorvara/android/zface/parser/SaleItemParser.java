/*
 * Turns a server reply holding an ItemList array into item data in three shapes: full
 * SaleItemModel objects, a name list and a matching id list. Each method first runs the base
 * parser on the reply, then checks status against SUCCESS_CODE and returns an empty list
 * otherwise. The name and id lists both put a sentinel first, so position i in one matches
 * position i in the other. A JSONException stops reading and returns whatever was gathered so far.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleItemParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// The list is returned even on failure, so callers get an empty list rather than null.
		List<SaleItemModel> list = new ArrayList<SaleItemModel>();

		try {

			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("ItemList");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					SaleItemModel model = new SaleItemModel();
					model.ItemId = jo.getInt("ItemId");
					model.ItemName = jo.getString("ItemName");
					model.ItemImage = jo.getString("ItemImage");
					model.Flag = jo.getInt("Flag");

					list.add(model);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * @category 转化为value标签字符串数组
	 * @param ret
	 * @return
	 */
	public List<String> parserToString(String ret) {
		super.parser(ret);
		List<String> list = new ArrayList<String>();

		try {

			if (status == SUCCESS_CODE) {
				JSONObject jo = new JSONObject(ret);// 获得这个json
				JSONArray ja = jo.getJSONArray("ItemList");
				// The leading entry stands for all items; for [{ItemId:1,ItemName:"护肤"}] this
				// method gives ["全部","护肤"] while parserToStringTag gives ["-1","1"].
				list.add("全部");
				for (int i = 0; i < ja.length(); i++) {

					String itemName = ja.getJSONObject(i).getString("ItemName");
					list.add(itemName);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * @category 转化为tag标签字符串数组
	 * @param ret
	 * @return
	 */
	public List<String> parserToStringTag(String ret) {
		super.parser(ret);
		List<String> list = new ArrayList<String>();

		try {

			if (status == SUCCESS_CODE) {
				JSONObject jo = new JSONObject(ret);// 获得这个json
				JSONArray ja = jo.getJSONArray("ItemList");
				list.add("-1");
				for (int i = 0; i < ja.length(); i++) {

					String itemId = ja.getJSONObject(i).getString("ItemId");
					list.add(itemId);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	public static class SaleItemModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int ItemId;

		public String ItemName;

		public String ItemImage;
		public int Flag;
		// "ItemId": 1,
		// "ItemName": "护肤",
		// "Flag": 0

	}

}
