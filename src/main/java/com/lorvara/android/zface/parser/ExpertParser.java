/*
 * Converts the "ExpertList" array of a successful reply into ExpertModel objects with expert,
 * hospital and case-count data. Status is not assigned here; the check relies on the value present
 * after the base call. Each of the eight fields is read with a strict getter. A missing or
 * mistyped key therefore ends parsing, and the experts read before it are returned.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家列表解析
 * 
 */
public class ExpertParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// Returned empty when status is not SUCCESS_CODE.
		List<ExpertModel> list = new ArrayList<ExpertModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("ExpertList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ExpertModel model = new ExpertModel();
					model.id = temp.getInt("Id");
					model.expertName = temp.getString("ExpertName");
					model.imageUrl = temp.getString("ImageUrl");
					model.skillsDomain = temp.getString("SkillsDomain");
					model.hospitalId = temp.getInt("HospitalId");
					model.hospitalName = temp.getString("HospitalName");
					model.solutionCount = temp.getInt("SolutionCount");
					model.introduce=temp.getString("Introduce");
					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class ExpertModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		/**
		 * 专家名称
		 */
		public String expertName;
		/**
		 * 图片url
		 */
		public String imageUrl;
		/**
		 * 专长领域
		 */
		public String skillsDomain;
		/**
		 * 所属医院id
		 */
		public int hospitalId;
		/**
		 * 所属医院名称
		 */
		public String hospitalName;
		/**
		 * 案例数
		 */
		public int solutionCount;
		
		/**
		 * Read with getString like the rest, so it is required for the entry to be kept.
		 */
		public String introduce;

	}
}
