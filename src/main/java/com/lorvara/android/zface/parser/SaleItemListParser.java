/*
 * Maps the "SaleItemList" array of a successful response into SaleItemListModel items, one per
 * element. Each item holds an id, title, image, three prices, city, hospital and order count. A
 * failed status or a missing array returns an empty list.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个要出售的美丽项目条目
 */
public class SaleItemListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);

		List<SaleItemListModel> list = new ArrayList<SaleItemListModel>();

		if (status == SUCCESS_CODE) {// 获取成功
			try {
				JSONArray ja = joObject.getJSONArray("SaleItemList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);

					SaleItemListModel model = new SaleItemListModel();
					model.Id = jo.getInt("Id");
					model.Title = jo.getString("Title");
					
					model.ItemImage = jo.getString("ItemImage");
					// The three prices are kept as strings exactly as sent, so no numeric
					// conversion or arithmetic happens in this parser.
					model.OriginalPrice = jo.getString("OriginalPrice");
					
					model.CurrentPrice = jo.getString("CurrentPrice");
					model.CompensationPrice = jo.getString("CompensationPrice");
					
					model.City = jo.getString("City");
					model.HospitalId = jo.getInt("HospitalId");
					model.HospitalName = jo.getString("HospitalName");
					// OrderCount must be an integer; a missing or non-numeric value ends the loop,
					// and the items parsed so far are returned.
					model.OrderCount = jo.getInt("OrderCount");
					
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class SaleItemListModel implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public int Id;
		public String Title;
		
		public String ItemImage;
		public String OriginalPrice;
		
		public String CurrentPrice;
		public String CompensationPrice;
		
		public String City;
		public int HospitalId;
		public String HospitalName;
		
		public int OrderCount;
		
	}
}
