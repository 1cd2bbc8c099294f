/*
 * Builds ConsultListItemModel items from the lowercase itemlist array of a successful response,
 * copying item name, icon, consult count, agency name, weight, institution id and item id.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所咨询的项目列表
 * 
 */
public class ConsultListParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<ConsultListItemModel> list = new ArrayList<ConsultListItemModel>();
		// A failed or malformed response returns an empty list.
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("itemlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					ConsultListItemModel model = new ConsultListItemModel();
					model.ItemName = jo.getString("ItemName");
					model.Icon = jo.getString("Icon");
					model.ConsultTotalNumber = jo.getInt("ConsultTotalNumber");
					model.AgencyName = jo.getString("AgencyName");
					model.Weights = jo.getInt("Weights");
					model.Hid = jo.getInt("Hid");
					// The JSON key ItemId fills the lowercase itemId field; like every key here it
					// is required, and a missing one ends the loop with earlier items kept.
					model.itemId = jo.getInt("ItemId");
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class ConsultListItemModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public String ItemName;
		public String Icon;
		public int ConsultTotalNumber;
		public String AgencyName;
		public int Weights;
		public int Hid;
		public int itemId;

	}
}
