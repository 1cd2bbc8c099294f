/*
 * Fills one HospitalBasicDetail from top-level fields of the reply, plus an optional "PicList"
 * array of picture entries. An object is returned in every case, never null. When status is not
 * SUCCESS_CODE, its strings are null, its numbers 0 and its picture list the empty one from the
 * field initializer. A JSONException keeps the fields assigned before it and skips the rest.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalBasicDetailParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// Created up front so callers get an object even when status fails or parsing stops early.
		HospitalBasicDetail hospitalBasicDetail = new HospitalBasicDetail();
		try {
			if (status == SUCCESS_CODE) {
				hospitalBasicDetail.id = joObject.getString("id");
				hospitalBasicDetail.showName = joObject.getString("showName");
				hospitalBasicDetail.ConNum = joObject.getInt("ConNum");
				hospitalBasicDetail.telephone = joObject
						.getString("telephone");
				hospitalBasicDetail.address = joObject.getString("address");
				hospitalBasicDetail.website = joObject.getString("website");
				hospitalBasicDetail.GoodNum = joObject.getInt("GoodNum");
				hospitalBasicDetail.adimage = joObject.getString("adimage");
				hospitalBasicDetail.adurl = joObject.getString("adurl");
				// Stored as the reply sends it; no range is checked here.
				hospitalBasicDetail.RecommendedIndex = joObject.getInt("RecommendedIndex");

				// Collected in a local list and assigned only after the loop, so a failure inside
				// the loop leaves listPicList as the initializer's empty list rather than a
				// partial one.
				List<HospitalBasicDetail.PicList> listPicList = new ArrayList<HospitalBasicDetail.PicList>();
				// An absent "PicList" key yields an empty list instead of an exception.
				if (joObject.has("PicList")) {
					JSONArray ja = joObject.getJSONArray("PicList");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HospitalBasicDetail.PicList model = new HospitalBasicDetail.PicList();
						model.id = jo.getString("id");
						model.hid = jo.getString("hid");
						model.itemName = jo.getString("itemName");
						listPicList.add(model);
					}
				}
				hospitalBasicDetail.listPicList = listPicList;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospitalBasicDetail;
	}

	public static class HospitalBasicDetail {
		/**
		 * 医院的id
		 */
		public String id;
		/**
		 * 医院名
		 */
		public String showName;
		/**
		 * 约号数
		 */
		public int ConNum;
		/**
		 * 电话
		 */
		public String telephone;
		/**
		 * 地址
		 */
		public String address;
		/**
		 * 网址
		 */
		public String website;
		/**
		 * 好评数
		 */
		public int GoodNum;
		/**
		 * 广告图片链接
		 */
		public String adimage;
		/**
		 * 广告点击链接
		 */
		public String adurl;
        /**
         *推荐指数0-5
         */
        public int RecommendedIndex;
		/**
		 * 医院简介图片
		 */
		public List<PicList> listPicList = new ArrayList<PicList>();

		/**
		 * One picture entry; all three fields are read as strings and each is required.
		 */
		public static class PicList {
			public String id;
			/**
			 * 医院id
			 */
			public String hid;
			/**
			 * 图片链接
			 */
			public String itemName;

		}
	}
}
