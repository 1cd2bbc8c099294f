/*
 * Reads a single ExpertInfoModel from the "ExpertInfo" object of a successful reply. The result is
 * null when status is not SUCCESS_CODE or when the key is absent or JSON null, since isNull is
 * true in both cases.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家信息解析
 * 
 */
public class ExpertInfoParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		ExpertInfoModel model = null;
		if (status == SUCCESS_CODE) {
			try {
				if (!joObject.isNull("ExpertInfo")) {
					JSONObject temp = joObject.getJSONObject("ExpertInfo");
					// The model is created before its fields are read, so a JSONException on a
					// later field still returns this partly filled object, not null.
					model = new ExpertInfoModel();
					model.id = temp.getInt("Id");
					model.expertName = temp.getString("ExpertName");
					model.imageUrl = temp.getString("ImageUrl");
					model.skillsDomain = temp.getString("SkillsDomain");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	public static class ExpertInfoModel implements Serializable {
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

	}
}
