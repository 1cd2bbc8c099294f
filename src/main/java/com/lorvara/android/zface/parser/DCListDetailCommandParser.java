/*
 * Builds DCListDetailCommandModel items, each with ids, author and time strings, a count, a title
 * and a list of image URLs, from the zutielist array.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整形专区评论列表
 * 
 */
public class DCListDetailCommandParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<DCListDetailCommandModel> list = new ArrayList<DCListDetailCommandModel>();
		try {
			// status is overwritten by the integer state key, so success here depends on state
			// being 0; a missing state throws and returns an empty list.
			status = joObject.getInt("state");
			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("zutielist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					DCListDetailCommandModel model = new DCListDetailCommandModel();
					model.id = temp.getInt("id");
					model.uid = temp.getInt("uid");
					model.cid = temp.getInt("cid");
					model.zuozhe = temp.getString("zuozhe");
					model.newzuozhe = temp.getString("newzuozhe");
					model.shijian = temp.getString("shijian");
					model.newshijian = temp.getString("newshijian");
					model.count = temp.getInt("count");
					model.title = temp.getString("title");
					// Each entry's img array is flattened to its url strings in order, so two
					// image objects give imgs of size two.
					JSONArray jaImgs = temp.getJSONArray("img");
					for (int j = 0; j < jaImgs.length(); j++) {
						JSONObject joImg = jaImgs.getJSONObject(j);
						model.imgs.add(joImg.getString("url"));
					}
					list.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static class DCListDetailCommandModel implements Serializable {

		private static final long serialVersionUID = 1L;

		public int id;
		public int uid;
		public int cid;
		public String zuozhe;
		public String newzuozhe;
		public String shijian;
		public String newshijian;
		public int count;
		public String title;
		/**
		 * imgs starts empty on every model, so an empty img array leaves it empty, not null.
		 */
		public List<String> imgs = new ArrayList<String>();
	}
}
