/*
 * Turns the "ConsumeList" array of a successful reply into GoleConsumeModel records of gold coin
 * top-ups and spending. The status check uses the field as it stands after the base call. All six
 * fields are required, and the first missing or mistyped one ends the loop. The records parsed so
 * far are then returned, or an empty list when status is not SUCCESS_CODE.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币消费记录解析
 * 
 */
public class GoldConsumeParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<GoleConsumeModel> list = new ArrayList<GoleConsumeModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("ConsumeList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					GoleConsumeModel model = new GoleConsumeModel();
					model.id = temp.getInt("Id");
					model.ruleId = temp.getInt("RuleId");
					model.usageMode = temp.getInt("UsageMode");
					model.goldNum = temp.getInt("GoldNum");
					model.remark = temp.getString("Remark");
					// Kept as the string the reply sends; no date parsing is done here.
					model.createdTime = temp.getString("CreatedTime");
					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class GoleConsumeModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		/**
		 * 规则id
		 */
		public int ruleId;
		/**
		 * 使用方式 1:'充值';2:'消费'
		 */
		public int usageMode;
		/**
		 * 金币数
		 */
		public int goldNum;
		/**
		 * 备注
		 */
		public String remark;
		/**
		 * 创建时间
		 */
		public String createdTime;




	}

}
