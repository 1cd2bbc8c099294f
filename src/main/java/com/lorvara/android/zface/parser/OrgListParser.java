/*
 * Turns the "HospitalList" array of a response into OrgListModel entries, with two variants for
 * two response shapes. parser reads capitalised keys (Id, ShowName, City) plus DistanceNum.
 * parserSearch reads lower-case id and showName and fills CommentNum from GoodNum. Both return an
 * empty list when status differs from SUCCESS_CODE.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构列表 实体类
 */
public class OrgListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<OrgListModel> list = new ArrayList<OrgListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("HospitalList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					OrgListModel model = new OrgListModel();

					model.id = jo.getString("Id");
					model.showName = jo.getString("ShowName");
					model.HospitalIcon = jo.getString("HospitalIcon");
					model.OnLineStatus = jo.getInt("OnLineStatus");
					model.isPartner = jo.getInt("IsPartner");

					model.ConNum = jo.getInt("ConNum");
					model.CommentNum = jo.getInt("CommentNum");
					// DistanceNum is read as a double, so an integer value such as 3 is accepted
					// as 3.0.
					model.DistanceNum = jo.getDouble("DistanceNum");

					model.city = jo.getString("City");
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public Object parserSearch(String ret) {
		super.parser(ret);
		List<OrgListModel> list = new ArrayList<OrgListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("HospitalList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					OrgListModel model = new OrgListModel();

					// Search results leave city null and DistanceNum at 0.0, since neither key is
					// read here.
					model.id = jo.getString("id");
					model.showName = jo.getString("showName");
					model.HospitalIcon = jo.getString("HospitalIcon");
					model.OnLineStatus = jo.getInt("OnLineStatus");
					model.isPartner = jo.getInt("IsPartner");

					model.ConNum = jo.getInt("ConNum");
					// The search response's GoodNum count goes into CommentNum, the field that the
					// list parser fills from the CommentNum key.
					model.CommentNum = jo.getInt("GoodNum");

					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class OrgListModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String showName;
		public String HospitalIcon;
		public String city;

		public int OnLineStatus = 0;// 0 未开通 1 开通咨询功能
		public int isPartner = 0;// 1是 0 否 是否是渠道合作伙伴
		public int ConNum;// 咨询人数
		public int CommentNum;// 赞

		// 离当前用户的距离
		public double DistanceNum;

	}
}
