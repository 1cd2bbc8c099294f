/*
 * Builds one HospitalMainDetail from up to four optional parts of a successful reply: a trend
 * object and item, case and comment arrays. The parts are read in that order, each only when its
 * key exists. An absent key leaves the matching field null, while a key set to JSON null gives a
 * null trendInfo or an empty list. The object is always returned, with all fields null when status
 * is not SUCCESS_CODE. A JSONException in one part stops parsing there, leaving that part and
 * every later one null.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析医院详情(美窝-诊所列表详情)
 * 
 */
public class HospitalMainDetailParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		HospitalMainDetail hospitalMainDetail = new HospitalMainDetail();
		if (status == SUCCESS_CODE) {
			try {


				//趋势详情 TrendInfo
				if (joObject.has("TrendInfo")) {
					JSONObject jo = null;
					// A key present with a JSON null value leaves jo null, so trendInfo is set to
					// null rather than throwing.
					if (!joObject.isNull("TrendInfo")) {
						jo = joObject.getJSONObject("TrendInfo");
					}
					HospitalMainDetail.TrendInfo model = null;
					if (jo != null) {
						model = new HospitalMainDetail.TrendInfo();
						model.id = jo.getInt("Id");
						model.trendName = jo.getString("TrendName");
						model.trendImage = jo.getString("TrendImage");
						model.createTime = jo.getString("CreatedTime");
					}
					// Assigned only after every field was read, so a failure inside leaves
					// trendInfo null instead of half filled.
					hospitalMainDetail.trendInfo = model;
				}

//ItemList项目列表
				if (joObject.has("ItemList")) {
					JSONArray ja = null;
					// The list exists before the null check, so a JSON-null "ItemList" still
					// yields an empty list, not null.
					List<HospitalMainDetail.ItemList> itemList = new ArrayList<HospitalMainDetail.ItemList>();
					if (!joObject.isNull("ItemList")) {
						ja = joObject.getJSONArray("ItemList");
					}
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HospitalMainDetail.ItemList model = new HospitalMainDetail.ItemList();
						model.id = jo.getInt("Id");
						model.itemName = jo.getString("ItemName");
						model.originalName = jo.getString("OriginalName");
						model.haveId = jo.getInt("HaveId");
						model.url = jo.getString("Url");
						itemList.add(model);
					}
					// Set after the loop, so an entry that throws leaves itemList null even if
					// earlier items parsed.
					hospitalMainDetail.itemList = itemList;

				}


				//CaseList 案例列表
				if (joObject.has("CaseList")) {
					JSONArray ja = null;
					List<HospitalMainDetail.CaseList> caseList = new ArrayList<HospitalMainDetail.CaseList>();
					if (!joObject.isNull("CaseList")) {
						ja = joObject.getJSONArray("CaseList");
					}
					// Same pattern as the item part: ja stays null for a JSON-null value and the
					// guard skips the loop.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HospitalMainDetail.CaseList model = new HospitalMainDetail.CaseList();
						model.id = jo.getInt("Id");
						model.caseName = jo.getString("CaseName");
						model.caseImage = jo.getString("CaseImage");
						model.introduce = jo.getString("Introduce");
						caseList.add(model);
					}
					hospitalMainDetail.caseList = caseList;

				}

				//CommentList 评论列表
				if (joObject.has("CommentList")) {
					JSONArray ja = null;
					List<HospitalMainDetail.CommentInfo> commentInfoList = new ArrayList<HospitalMainDetail.CommentInfo>();
					if (!joObject.isNull("CommentList")) {
						ja = joObject.getJSONArray("CommentList");
					}
					// Each comment needs all twelve keys, including the three picture fields and
					// four integer ratings. One missing key ends parsing and leaves
					// commentInfoList null.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HospitalMainDetail.CommentInfo model = new HospitalMainDetail.CommentInfo();
						model.id = jo.getInt("Id");
						model.nickname = jo.getString("Nickname");
						model.userImage = jo.getString("UserImage");
						model.commentContent = jo.getString("CommentContent");
						model.createdTime = jo.getString("CreatedTime");
						model.starLevel = jo.getInt("StarLevel");
						model.effect = jo.getInt("Effect");
						model.environment = jo.getInt("Environment");
						model.hosService = jo.getInt("HosService");
						model.picture1 = jo.getString("Picture1");
						model.picture2 = jo.getString("Picture2");
						model.picture3 = jo.getString("Picture3");
						commentInfoList.add(model);
					}
					hospitalMainDetail.commentInfoList = commentInfoList;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hospitalMainDetail;
	}

	/**
	 * Holds the four optional parts. A null field means the reply had no such key or parsing
	 * stopped before it. An empty list means the key held JSON null or an empty array.
	 */
	public static class HospitalMainDetail {

		//TrendInfo 趋势详情对象
		public TrendInfo trendInfo = null;


		//ItemList
		public List<ItemList> itemList = null;

		//CaseList
		public List<CaseList> caseList = null;


		//CommentList
		public List<CommentInfo> commentInfoList = null;
		public CommentInfo commentInfo = null;


		/**
		 * Filled from "TrendInfo"; createTime comes from the "CreatedTime" key.
		 */
		public static class TrendInfo {
			public int id;
			public String trendName;
			public String trendImage;

			/**
			 * 创建时间
			 */
			public String createTime;
		}


		/**
		 * One project entry from "ItemList"; all five fields are required.
		 */
		public static class ItemList {
			/**
			 * 项目id
			 */
			public int id;
			/**
			 * 别名
			 */
			public String itemName;
			/**
			 * 项目名称
			 */
			public String originalName;
			/**
			 * 医院id
			 */
			public int haveId;
			/**
			 * 图片链接
			 */
			public String url;

		}

		/**
		 * One case entry from "CaseList"; all four fields are required.
		 */
		public static class CaseList {
			/**
			 *id
			 */
			public int id;
			/**
			 * 名称
			 */
			public String caseName;
			/**
			 * 图片地址
			 */
			public String caseImage;
			/**
			 * 简介
			 */
			public String introduce;
		}

		/**
		 * One review from "CommentList", with the scores stored as plain ints exactly as the reply
		 * sends them.
		 */
		public static class CommentInfo {
			/**
			 * 评论的id
			 */
			public int id;
			/**
			 * 昵称
			 */
			public String nickname;
			/**
			 * 用户头像链接
			 */
			public String userImage;
			/**
			 * 评论内容
			 */
			public String commentContent;
			/**
			 * 评论时间
			 */
			public String createdTime;
			/**
			 * 评分星级
			 */
			public int starLevel;
			/**
			 * 效果
			 */
			public int effect;
			/**
			 * 环境
			 */
			public int environment;
			/**
			 * 院方服务
			 */
			public int hosService;
			/**
			 * 图片1
			 */
			public String picture1;
			/**
			 * 图片2
			 */
			public String picture2;
			/**
			 * 图片3
			 */
			public String picture3;
		}
	}
}
