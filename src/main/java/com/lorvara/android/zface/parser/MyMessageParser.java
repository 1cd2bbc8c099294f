/*
 * Builds a list of MyMessageModel entries (sender name, content and id) from the "myMessageList"
 * array of a successful response. The same list object is returned on every path, so callers get
 * an empty list rather than null when status differs from SUCCESS_CODE or the array is absent.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的消息列表解析
 * 
 */
public class MyMessageParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<MyMessageModel> list = new ArrayList<MyMessageModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("myMessageList");
				for (int i = 0; i < ja.length(); i++) {
					 JSONObject temp = ja.getJSONObject(i);
					
					
					MyMessageModel  model = new MyMessageModel();

					model.SenderName = temp.getString("SenderName");
					model.MessageContent = temp.getString("MessageContent");
					// The JSON key "id" is read with getString, so a numeric id arrives as its
					// text form.
					model.messsageID = temp.getString("id");
					
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class MyMessageModel implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String SenderName;
		public String MessageContent;
		public String messsageID;

	}
}
