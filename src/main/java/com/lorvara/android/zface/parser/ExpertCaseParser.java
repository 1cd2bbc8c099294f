/*
 * Maps the "CaseList" array of a reply to ExpertCaseModel objects. The method never assigns status
 * itself, so the check uses whatever value it holds after the base call. An empty list is returned
 * when status is not SUCCESS_CODE; otherwise the result holds the entries built before any
 * JSONException.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家坐诊列表解析
 * 
 */
public class ExpertCaseParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<ExpertCaseModel> list = new ArrayList<ExpertCaseModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("CaseList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ExpertCaseModel model = new ExpertCaseModel();
					model.id = temp.getInt("Id");
					model.caseName = temp.getString("CaseName");
					model.caseImage = temp.getString("CaseImage");
					model.introduce = temp.getString("Introduce");
					// CaseInfoUrl is optional: an absent key gives an empty string instead of
					// aborting the loop as the other fields would.
					if(temp.has("CaseInfoUrl")){
                        model.caseInfoUrl=temp.getString("CaseInfoUrl");
                    }else{
                        model.caseInfoUrl="";
                    }
					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class ExpertCaseModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		/**
		 * 坐诊名
		 */
		public String caseName;
		/**
		 * 图片url
		 */
		public String caseImage;
		/**
		 * 坐诊介绍
		 */
		public String introduce;

        /**
         * Never null after parsing; an empty string when the reply had no CaseInfoUrl.
         */
        public String caseInfoUrl;

	}
}
