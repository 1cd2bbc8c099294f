/*
 * Turns the adlist array of a successful response into ConsultAdvrtModel items holding an image
 * path and a caption.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询滚动数据
 */
public class ConsultAdvrtParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<ConsultAdvrtModel> list = new ArrayList<ConsultAdvrtModel>();
		// Any other status returns an empty list.
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("adlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ConsultAdvrtModel model = new ConsultAdvrtModel();
					model.picpath = temp.getString("picpath");
					// The caption comes from menuname when present, else from showtext; with
					// neither key, menuname stays null, while a missing picpath throws and ends
					// parsing.
					if (temp.has("menuname")) {
						model.menuname = temp.getString("menuname");
					} else if (temp.has("showtext")) {
						model.menuname = temp.getString("showtext");
					}
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class ConsultAdvrtModel implements Serializable {

		private static final long serialVersionUID = 1L;

		public String picpath;
		public String menuname;
	
	}

}
