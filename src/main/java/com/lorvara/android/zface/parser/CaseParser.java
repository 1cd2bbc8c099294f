/*
 * Builds CaseModel items from the CaseList array of a successful response; each entry must carry
 * Id, CaseName, CaseImage and Introduce.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseParser extends BaseParser{

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<CaseModel> list=new ArrayList<CaseModel>();
		// A failed or malformed response gives an empty list.
		if(status==SUCCESS_CODE){
			try {
			   JSONArray ja=joObject.getJSONArray("CaseList");
			   for(int i=0;i<ja.length();i++){
				   JSONObject temp=ja.getJSONObject(i);
				   CaseModel model=new CaseModel();
				   // Keys are capitalized in the JSON but not in the model; a missing key throws,
				   // ending the loop and returning only the cases parsed before it.
				   model.id=temp.getInt("Id");
				   model.caseName=temp.getString("CaseName");
				   model.caseImage=temp.getString("CaseImage");
				   model.introduce=temp.getString("Introduce");
				   list.add(model);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	 public static class CaseModel implements Serializable {

	        private static final long serialVersionUID = 1L;
	        public int id;       //项目步骤id
	        public String caseName;        //项目步骤名称
	        public String caseImage;      //项目步骤配图
	        public String introduce;      //项目步骤介绍
	    }
}
