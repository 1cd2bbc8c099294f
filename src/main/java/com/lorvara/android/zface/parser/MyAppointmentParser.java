/*
 * Converts a response's "OrderList" array into AppintmentModel records holding id, title, hospital
 * name and creation time, one per element and in order. Nothing is parsed unless the inherited
 * status equals SUCCESS_CODE. The result is always a list, which is empty on a failed status or a
 * missing array.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约实体类
 */
public class MyAppointmentParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<AppintmentModel> list = new ArrayList<AppintmentModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("OrderList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					AppintmentModel model = new AppintmentModel();
					model.Id = jo.getInt("Id");
					model.Title = jo.getString("Title");
					model.HospitalName = jo.getString("HospitalName");
					model.CreatedTime = jo.getString("CreatedTime");

					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class AppintmentModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int Id;
		public String Title;
		public String HospitalName;
		public String CreatedTime;
	}
}
