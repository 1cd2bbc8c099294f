/*
 * Extracts the "province" value of each element in "ItemList" into a list of strings, without
 * checking the response status. parserToExpert returns the same list with the fixed entry "全部"
 * prepended, for example ["全部", "A", "B"] for two elements.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构 - 城市列表
 */
public class OrgCityListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);

		List<String> listCity = new ArrayList<String>();
		try {
			JSONArray ja = joObject.getJSONArray("ItemList");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String provinceName = jo.getString("province");
				listCity.add(provinceName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCity;
	}

	public Object parserToExpert(String ret) {
		super.parser(ret);

		List<String> listCity = new ArrayList<String>();
		try {
			JSONArray ja = joObject.getJSONArray("ItemList");
			// This entry is added only after getJSONArray succeeds, so a response without ItemList
			// yields an empty list rather than a lone "全部".
			listCity.add("全部");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String provinceName = jo.getString("province");
				listCity.add(provinceName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCity;
	}

}
