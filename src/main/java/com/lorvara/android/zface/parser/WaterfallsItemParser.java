package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瀑布流 - 类目列表
 * Reply: {"Error":{"ErrorCode":0,"ErrorDetail":""},"WaterfallItemList":[{"Id":1,"Name":"推荐"}]}.
 * It returns an empty list unless status is 0.
 */
public class WaterfallsItemParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<WaterfallsItemModel> list = new ArrayList<WaterfallsItemModel>();

		try {
			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("WaterfallItemList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					WaterfallsItemModel model = new WaterfallsItemModel();
					model.id = temp.getInt("Id");
					model.name = temp.getString("Name");
					list.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static class WaterfallsItemModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		// "推荐" is the recommended category, where no post can be sent.
		public String name;
	}

}
