/*
 * Parses one institution's detail response into a single OrgListDetailModel whose scalar fields
 * come straight from the root object. Three optional arrays, "ItemList", "ExpertList" and
 * "PicList", become the project, expert and picture lists, each read only when its key exists. The
 * model is always returned; on a non-success status it keeps its defaults: null strings, zero
 * counts and empty lists.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个具体机构详细信息列表
 */
@Deprecated
public class OrgListDetailParser extends BaseParser {

	/**
	 * Suppresses deprecation warnings because the method builds the deprecated nested model
	 * classes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object parser(String ret) {
		super.parser(ret);

		OrgListDetailModel orgListDetailModel = new OrgListDetailModel();
		if (status == SUCCESS_CODE) {// 获取成功

			try {

				// These root keys are all required; a missing one jumps to the catch, leaving the
				// fields assigned before it set and the rest at their defaults.
				orgListDetailModel.id = joObject.getString("id");
				orgListDetailModel.showName = joObject.getString("showName");
				orgListDetailModel.ConNum = joObject.getInt("ConNum");
				
				orgListDetailModel.telephone = joObject.getString("telephone");
				orgListDetailModel.address = joObject.getString("address");
				orgListDetailModel.website = joObject.getString("website");
				orgListDetailModel.GoodNum = joObject.getInt("GoodNum");
				orgListDetailModel.adimage = joObject.getString("adimage");
				orgListDetailModel.adurl = joObject.getString("adurl");

				orgListDetailModel.RecommendedIndex = joObject
						.getInt("RecommendedIndex");
				orgListDetailModel.introduction = joObject
						.getString("introduction");

				// Items are collected into local lists and attached to the model only at the end,
				// so a failure in any array leaves all three model lists at their initial empty
				// values.
				List<OrgListDetailModel.ProjectModel> listProject = new ArrayList<OrgListDetailModel.ProjectModel>();
				List<OrgListDetailModel.Expert> listExpert = new ArrayList<OrgListDetailModel.Expert>();
				List<OrgListDetailModel.PicList> listPicList = new ArrayList<OrgListDetailModel.PicList>();
				
				// An absent array is skipped rather than treated as an error, so a response
				// without ItemList still fills the experts and pictures.
				if (joObject.has("ItemList")) {

					JSONArray ja = joObject.getJSONArray("ItemList");

					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);

						OrgListDetailModel.ProjectModel model = new OrgListDetailModel.ProjectModel();

						model.id = jo.getString("id");
						model.hid = jo.getString("hid");
						model.itemName = jo.getString("itemName");
						model.itemContent = jo.getString("itemContent");
						model.createtime = jo.getString("createtime");
						model.weights = jo.getInt("weights");
						model.itype = jo.getInt("itype");
						model.hpic = jo.getString("hpic");

						model.itemid = jo.getString("itemid");
						model.haveid = jo.getString("haveid");

						model.originalname = jo.getString("originalname");
						model.url = jo.getString("url");

						listProject.add(model);
					}
				}
				// Expert elements use the same keys as project items except itemid, haveid and
				// originalname, which are not read for experts.
				if (joObject.has("ExpertList")) {
					JSONArray ja = joObject.getJSONArray("ExpertList");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						OrgListDetailModel.Expert model = new OrgListDetailModel.Expert();
						model.id = jo.getString("id");
						model.hid = jo.getString("hid");
						model.itemName = jo.getString("itemName");
						model.itemContent = jo.getString("itemContent");
						model.createtime = jo.getString("createtime");
						model.weights = jo.getInt("weights");
						model.itype = jo.getInt("itype");
						model.hpic = jo.getString("hpic");
						model.url = jo.getString("url");

						listExpert.add(model);
					}
				}
				// Picture entries carry only id, hid and itemName.
				if (joObject.has("PicList")) {

					JSONArray ja = joObject.getJSONArray("PicList");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						OrgListDetailModel.PicList model = new OrgListDetailModel.PicList();
						model.id = jo.getString("id");
						model.hid = jo.getString("hid");
						model.itemName = jo.getString("itemName");
						listPicList.add(model);
					}
				}

				orgListDetailModel.listProject = listProject;
				orgListDetailModel.listExpert = listExpert;
				orgListDetailModel.listPicList = listPicList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orgListDetailModel;
	}

	/**
	 * 整个实体
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static class OrgListDetailModel {
		public String id;
		public int ConNum;// 免费咨询人数
		public int GoodNum;// 赞
		
		public String showName;
		public String telephone;
		public String address;
		public String website;
		public String adimage;
		public String adurl;
		public int RecommendedIndex;// 推荐指数
		public String introduction;
		/**
		 * Each list starts empty, so a model returned without a successful parse can be iterated
		 * without a null check.
		 */
		public List<ProjectModel> listProject = new ArrayList<OrgListDetailModel.ProjectModel>();// 项目条目List
																									// 图文详情
		public List<Expert> listExpert = new ArrayList<OrgListDetailModel.Expert>();// 专家动态
		public List<PicList> listPicList = new ArrayList<OrgListDetailModel.PicList>();// 图片List

		/**
		 * 机构热线─专家动态
		 * @deprecated
		 */
		@Deprecated
		public static class Expert {
			public String id;
			public String hid;
			public String itemName;
			public String itemContent;
			public String url;
			public int weights;
			public int itype;
			public String createtime;
			public String hpic;
		}
		/**
		 * PicList holds the three string fields read from each "PicList" element.
		 */
		public static class PicList {
			public String id;
			public String hid;
			public String itemName;
		}
		
		/**
		 * 单项目条目对应的实体类
		 * 
		 * @deprecated
		 */
		@Deprecated
		public static class ProjectModel {

			public String id;
			public String hid;
			public String itemName;
			public String itemContent;
			public String url;
			public int weights;
			public int itype;// 项目类型
			public String createtime;
			public String itemid;
			public String haveid;
			public String hpic;// 分享图标
			public String originalname;// 原始名称
		}
	}
}
