/*
 * Turns a followed-hospitals response into OrgListParser.OrgListModel objects, one per
 * myAttentionList entry, but only when the base parse reports success; otherwise the list is
 * empty.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionHisListParser extends BaseParser{

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<OrgListParser.OrgListModel> list=new ArrayList<OrgListParser.OrgListModel>();
		if(status==SUCCESS_CODE){
			try {
			   // A JSONException ends parsing early, keeping entries already added.
			   JSONArray ja=joObject.getJSONArray("myAttentionList");
			   for(int i=0;i<ja.length();i++){
				   JSONObject temp=ja.getJSONObject(i);
				   OrgListParser.OrgListModel model=new OrgListParser.OrgListModel();
				   // Key names differ from field names here: HospitalID fills id and GoodNum fills
				   // CommentNum.
				   model.id=temp.getString("HospitalID");
				   model.HospitalIcon=temp.getString("HospitalIcon");
				   model.showName=temp.getString("showName");
				   model.CommentNum=temp.getInt("GoodNum");
				   model.ConNum=temp.getInt("ConNum");
				   model.OnLineStatus=temp.getInt("OnLineStatus");
				   list.add(model);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
