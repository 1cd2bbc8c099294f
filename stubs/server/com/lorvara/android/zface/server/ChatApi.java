/*
 * Back-end stand-in, the online consult chat (FmConsultOnlineFormFragment), on the shared tables
 * consults (threads: HaveId, UserId, HospitalId, ItemId, ReadState) and chats (messages: ChatID, HaveID,
 * UserId, FromPerson = the user's id or "0" for the hospital, ChatContent, Picture, ChatRadio,
 * RadioDuration, ChatTime, ItemID, ReadState). A request's thread is haveId when that thread exists,
 * else the user's thread with hospitalId and itemId (itemId 0: the hospital as a whole).
 *   /androidv20/GetChatDetailList.ashx  userId, haveId, hospitalId, itemId, pageSize, rowNumber →
 *                                       {status, ChatDetailList[{ChatID, FromPerson, ChatContent, Picture,
 *                                       ChatRadio, RadioDuration, ChatTime, ReadState, ItemID, HaveID,
 *                                       RowNumber, ctype, infoTitle}]}: the pageSize messages before row
 *                                       rowNumber (rows count from 1, the oldest; 0: the newest ones),
 *                                       oldest first (none without a thread); marks the thread and the
 *                                       hospital's messages read
 *   /androidv20/GetNoReadChatList.ashx  userId, haveId, hospitalId, itemId → {status, NoReadChatList[{Id,
 *                                       ChatContent, Picture, ChatRadio, RadioDuration, ctype, infoTitle,
 *                                       expertId}]}: the hospital's unread messages, now marked read
 *   /androidv20/AddChatMessage.ashx     userId, haveId, hospitalId, itemId, chatContent, imgData (file),
 *                                       radioData (file), radioDuration → {status, ChatDetailList[the new
 *                                       message]}; with no thread yet it starts one with the next HaveId;
 *                                       refused for an unknown user or a message without text, picture
 *                                       or voice
 */
package com.lorvara.android.zface.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatApi {

	/** The request's thread: the user's own by haveId, else the user's with that hospital and item; or null. */
	static JSONObject thread(BackEnd b, BackEnd.Req r) {
		JSONObject t = r.i("haveId", 0) > 0 ? b.find("consults", "HaveId", r.i("haveId", 0)) : null;
		if (t != null && t.optString("UserId").equals(r.p("userId")))
			return t;
		for (JSONObject c : b.where("consults", "UserId", r.p("userId")))
			if (c.optString("HospitalId").equals(r.p("hospitalId")) && c.optInt("ItemId") == r.i("itemId", 0))
				return c;
		return null;
	}

	/** The thread's messages, oldest first. */
	static List<JSONObject> messages(BackEnd b, JSONObject thread) {
		List<JSONObject> l = thread == null ? new ArrayList<JSONObject>() : b.where("chats", "HaveID",
				thread.opt("HaveId"));
		return BackEnd.sorted(l, "ChatID", false, false);
	}

	static JSONObject detail(JSONObject c, int row) throws JSONException {
		return new JSONObject().put("ChatID", c.get("ChatID").toString()).put("FromPerson", c.optString("FromPerson"))
				.put("ChatContent", c.optString("ChatContent")).put("Picture", c.optString("Picture"))
				.put("ChatRadio", c.optString("ChatRadio")).put("RadioDuration", c.optString("RadioDuration", "0"))
				.put("ChatTime", c.optString("ChatTime")).put("ReadState", c.optBoolean("ReadState"))
				.put("ItemID", c.optString("ItemID")).put("HaveID", c.get("HaveID").toString())
				.put("RowNumber", row).put("ctype", c.optInt("ctype")).put("infoTitle", c.optString("infoTitle"));
	}

	public void register(final BackEnd b) {
		b.on("/androidv20/GetChatDetailList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject t = thread(b, r);
				List<JSONObject> all = messages(b, t);
				int size = r.i("pageSize", 20);
				int end = r.i("rowNumber", 0) > 0 ? Math.min(r.i("rowNumber", 0) - 1, all.size()) : all.size();
				JSONArray list = new JSONArray();
				for (int i = Math.max(0, end - size); i < end; i++)
					list.put(detail(all.get(i), i + 1));
				if (t != null) {
					t.put("ReadState", true);
					for (JSONObject c : all)
						if ("0".equals(c.optString("FromPerson")))
							c.put("ReadState", true);
				}
				return BackEnd.ok().put("ChatDetailList", list);
			}
		});
		b.on("/androidv20/GetNoReadChatList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject c : messages(b, thread(b, r)))
					if ("0".equals(c.optString("FromPerson")) && !c.optBoolean("ReadState")) {
						c.put("ReadState", true);
						list.put(new JSONObject().put("Id", c.get("ChatID").toString())
								.put("ChatContent", c.optString("ChatContent")).put("Picture", c.optString("Picture"))
								.put("ChatRadio", c.optString("ChatRadio"))
								.put("RadioDuration", Integer.parseInt(c.optString("RadioDuration", "0")))
								.put("ctype", c.optInt("ctype")).put("infoTitle", c.optString("infoTitle"))
								.put("expertId", ""));
					}
				return BackEnd.ok().put("NoReadChatList", list);
			}
		});
		b.on("/androidv20/AddChatMessage.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String user = b.get("users", "userID", r.need("userId")).get("userID").toString();
				String picture = r.files.containsKey("imgData") ? r.files.get("imgData") : "";
				String radio = r.files.containsKey("radioData") ? r.files.get("radioData") : "";
				if (r.p("chatContent", "").length() == 0 && picture.length() == 0 && radio.length() == 0)
					throw new BackEnd.Refused(1, "内容不能为空");
				JSONObject t = thread(b, r);
				if (t == null) {
					t = new JSONObject().put("UserId", user).put("HospitalId", r.i("hospitalId", 0))
							.put("ItemId", r.i("itemId", 0)).put("ReadState", true);
					b.insert("consults", "HaveId", t);
				}
				JSONObject c = new JSONObject().put("HaveID", t.getInt("HaveId")).put("UserId", user)
						.put("FromPerson", user).put("ChatContent", r.p("chatContent", "")).put("Picture", picture)
						.put("ChatRadio", radio).put("RadioDuration", r.p("radioDuration", "0"))
						.put("ChatTime", BackEnd.now())
						.put("ItemID", t.opt("ItemId").toString()).put("ReadState", false);
				b.insert("chats", "ChatID", c);
				return BackEnd.ok().put("ChatDetailList", new JSONArray().put(detail(c, messages(b, t).size())));
			}
		});
	}
}
