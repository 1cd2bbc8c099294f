/*
 * Builds a list of post summaries from the zutielist array, each with its ids, author, title and
 * image urls. After the base parse, status is read again from the state key, so that key decides
 * whether anything is read.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopTieZhiParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<TopTieZhiModel> list = new ArrayList<TopTieZhiParser.TopTieZhiModel>();

		try {
			status = joObject.getInt("state");

			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("zutielist");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					TopTieZhiModel model = new TopTieZhiModel();
					model.id = temp.getInt("id");
					model.uid = temp.getInt("uid");
					model.cid = temp.getInt("cid");
					model.isdigest = temp.getInt("isdigest");
					model.zuozhe = temp.getString("zuozhe");
					model.title = temp.getString("title");

					// A post with an empty img array keeps an empty listImages, and entries whose
					// url is empty are skipped.
					JSONArray jaImgs = temp.getJSONArray("img");

					for (int j = 0; j < jaImgs.length(); j++) {
						String url = jaImgs.getJSONObject(j).getString("url");
						if (url != null && url.length() > 0) {

							model.listImages.add(url);
						}
					}
					// A post is added only after its images are read, so a JSONException on it
					// drops that post and all later ones, while earlier ones stay in the returned
					// list.
					list.add(model);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	public static class TopTieZhiModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;

		public int uid;

		public int cid;

		public int isdigest;

		public String zuozhe;

		public String title;

		public String shijian;

		public List<String> listImages = new ArrayList<String>();
		// {"id":"1122723","uid":"8204","cid":"45","jxhid":"0","isdigest":"0","img":[],"zuozhe":"xvxxxxxxxxxxxxxx","title":"一时无法想起","zuozhe_pic":"","cateid":"24","score":""}
	}

}
