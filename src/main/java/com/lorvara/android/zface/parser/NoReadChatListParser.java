/*
 * Reads the "NoReadChatList" array of a successful response into
 * ChatMessageParser.ChatMessageModel objects, reusing that class's model instead of defining one
 * here. Each element fills the id, picture, text, audio fields, type, title and expert id. A model
 * is kept only when its ReadState is false.
 */
package com.lorvara.android.zface.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询 网络返回实体类
 */
public class NoReadChatListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);

		List<ChatMessageParser.ChatMessageModel> list = new ArrayList<ChatMessageParser.ChatMessageModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("NoReadChatList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);

					ChatMessageParser.ChatMessageModel model = new ChatMessageParser.ChatMessageModel();
					model.ChatID = temp.getString("Id");
					model.Picture = temp.getString("Picture");
					model.ChatContent = temp.getString("ChatContent");
					model.ChatRadio = temp.getString("ChatRadio");
					model.RadioDuration = temp.getInt("RadioDuration");
					model.ctype = temp.getInt("ctype");
					model.infoTitle = temp.getString("infoTitle");
					// A null or empty-string expertId maps to 0; any other value is read as text
					// and parsed, so both 12 and "12" give 12.
					if (temp.isNull("expertId")||"".equals(temp.get("expertId"))) {
						model.expertId = 0;
					} else {
						model.expertId = Integer.parseInt(temp.getString("expertId"));
					}

					// 如果已经读过了就给排除掉。就不给显示了。 并且只给返回未读的消息
					if (!model.ReadState) {
						list.add(model);
					}
				}
			} catch (JSONException e) {
				// An element missing any required key ends the loop, and the models already added
				// are returned.
				e.printStackTrace();
			}
		}
		return list;
	}
}
