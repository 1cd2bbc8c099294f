/*
 * Reads the WaterfallList array of the reply into a list of post models with id, item id, title
 * and creation time, once the base parse has set status to SUCCESS_CODE.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallTieziParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<WaterfallTieziModel> list = new ArrayList<WaterfallTieziModel>();

		try {

			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("WaterfallList");
				

				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					WaterfallTieziModel model = new WaterfallTieziModel();
					// Keys are capitalised (Id, ItemId, Title, CreatedTime), and other keys such
					// as ImageUrl are not read. A missing key throws, which ends the loop with the
					// posts parsed so far.
					model.id = temp.getInt("Id");
					model.itemId = temp.getInt("ItemId");
					model.title = temp.getString("Title");
					model.createdTime = temp.getString("CreatedTime");

					list.add(model);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	public static class WaterfallTieziModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;

		public int itemId;

		public String title;
		public String createdTime;

		// {"Id":306565,"ItemId":41,"Title":"[表情]随手发的试试试试试试试试试试试试试试试试试试试试试试的事","ImageUrl":"","CreatedTime":"2014-10-16"}
	}

}
