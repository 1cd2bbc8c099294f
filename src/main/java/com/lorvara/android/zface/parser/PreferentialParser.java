/*
 * Converts the "PromoList" array of a successful response into PreferentialModel promotions with
 * ids, name, image, end time, place and sign-up count. A failed status returns an empty list.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠效果相关
 */
public class PreferentialParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<PreferentialModel> list = new ArrayList<PreferentialModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("PromoList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					PreferentialModel model = new PreferentialModel();

					// Id and HospitalId must be integers here, while EndTime and Place are kept as
					// the text sent, with no date parsing.
					model.id = temp.getInt("Id");
					model.hospitalId = temp.getInt("HospitalId");
					model.promoName = temp.getString("PromoName");
					model.promoImage = temp.getString("PromoImage");

					model.endTime = temp.getString("EndTime");

					model.place = temp.getString("Place");
					model.totalSignup = temp.getInt("TotalSignup");
					
					list.add(model);
				}
			} catch (JSONException e) {
				// Promotions parsed before a failing element remain in the returned list.
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class PreferentialModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public int hospitalId;
		public String promoName;
		public String promoImage;
		public String endTime;// 结束时间

		public String place;// 地点

		public int totalSignup;// 报名人数
	}
}
