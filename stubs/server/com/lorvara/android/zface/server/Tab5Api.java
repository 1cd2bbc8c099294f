/*
 * Back-end stand-in, the personal centre's requests (Tab 5: consult history, profile, gold, follows,
 * 美丽圈 news, appointments, messages, my posts, suggestions). Shared tables: users, hospitals, items,
 * follows, goldlogs, consults, chats. Own tables: news {mid, hid, title, img, content, createtime,
 * yimin, liuxue, hwfc}, newsreads {id, userid, mid}, appointments {id, UserID, HospitalID, ItemID,
 * AppointmentTime, States}, messages {id, UserID, SenderName, MessageContent}, suggestions {id, uid,
 * content, time}. The forum's posts and favourites are Tab 3's threads, replies and forumfavs.
 *   /androidv20/GetMyConsultList.ashx    userId, pageSize, pageNumber → {Error{ErrorCode}, ConsultList[{HaveId,
 *                                        HospitalId, HospitalName, HospSmallIcon, ItemId, ItemName, ChatContent,
 *                                        ChatPicture, ChatRadio, ChatTime, ReadState}]} (latest message first)
 *   /androidv20/GetUserCenterInfo.ashx   userId → {Error{ErrorCode, ErrorDetail}, TotalGoldNum, AttentionInstiNum}
 *   /androidv10/default.aspx id=42       userID, hospitalID, itemID → deletes that consult thread
 *   /UpdateUserServlet                   userid, username, userphone, usersex, img (file) → {state, msg}
 *   /androidv20/GetGoldConsumeList.ashx  userId, pageSize, pageNumber → {status, ConsumeList[{Id, RuleId,
 *                                        UsageMode, GoldNum, Remark, CreatedTime}]} (newest first)
 *   /androidv10/default.aspx id=29       userid, pageSize, pageNumber → {status, myAttentionList[{HospitalID,
 *                                        HospitalIcon, showName, GoodNum, ConNum, OnLineStatus}]}
 *   /androidv10/default.aspx id=21 / 20  userid, page, pagesize → {status, ItemList[{mid, hid, hicon, hname, title,
 *                                        img, content, createtime, yimin, liuxue, hwfc, attention (1 followed, 0 not),
 *                                        isRead (1 read, 2 not)}]}: all news / news of the hospitals the user follows
 *   /androidv10/default.aspx id=26       userid, mid → the news item marked read
 *   /androidv10/default.aspx id=58       hid → {status, showname, itemid, itemname, haveid} (the hospital's first
 *                                        item; haveid: the HaveId its consults use, 0 when there is none yet)
 *   /androidv10/default.aspx id=31       userid, pageSize, pageNumber → {status, ItemList[{HospitalID, showName,
 *                                        ItemID, ItemName, AppointmentTime, States}]}
 *   /androidv10/default.aspx id=35       UserID, HospitalID → deletes the user's appointments there
 *   /androidv10/default.aspx id=30       userid, pageSize, pageNumber → {status, myMessageList[{id, SenderName,
 *                                        MessageContent}]}
 *   /androidv10/default.aspx id=41       messageID → deletes the message
 *   /androidv10/default.aspx id=32       uid, content → stores the suggestion (refused when empty)
 *   /GetZhutieByUserid, /GetConnectionByUserid  userid, pagenumber, pagesize → {state, zutielist[{id, cid, title,
 *                                        count, zuozhe, shijian, img[{url, width, height}]}]}: my posts / favourites
 *   /GetMyTieziCountServlet              userid → {count} (my posts)
 */
package com.lorvara.android.zface.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab5Api {

	/** The thread's latest message, or an empty one. */
	static JSONObject lastChat(BackEnd b, JSONObject consult) {
		JSONObject last = new JSONObject();
		for (JSONObject c : b.where("chats", "HaveID", consult.opt("HaveId")))
			if (c.optString("UserId").equals(consult.optString("UserId"))
					&& c.optString("ChatTime").compareTo(last.optString("ChatTime")) >= 0)
				last = c;
		return last;
	}

	/** A forum thread (Tab 3's table) as the post lists read it; count is its number of replies. */
	static JSONObject post(BackEnd b, JSONObject p) throws Exception {
		JSONArray img = new JSONArray();
		JSONArray in = p.optJSONArray("img");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject o = in.optJSONObject(i);
			String url = o != null ? o.optString("url") : in.optString(i);
			img.put(new JSONObject().put("url", url).put("width", o != null ? o.optInt("width") : 0)
					.put("height", o != null ? o.optInt("height") : 0));
		}
		return new JSONObject().put("id", p.optInt("id")).put("cid", p.optInt("cid")).put("title", p.optString("title"))
				.put("count", b.where("replies", "zid", p.get("id")).size()).put("zuozhe", p.optString("zuozhe"))
				.put("shijian", p.optString("shijian")).put("img", img);
	}

	public void register(final BackEnd b) {
		b.on("/androidv20/GetMyConsultList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				if (b.find("users", "userID", r.p("userId")) == null)
					return BackEnd.error(1, "用户不存在");
				List<JSONObject> threads = new ArrayList<JSONObject>();
				for (JSONObject c : b.where("consults", "UserId", r.p("userId"))) {
					JSONObject chat = lastChat(b, c);
					JSONObject h = b.find("hospitals", "Id", c.opt("HospitalId"));
					JSONObject item = b.find("items", "ItemId", c.opt("ItemId"));
					threads.add(new JSONObject().put("HaveId", c.getInt("HaveId")).put("HospitalId", c.getInt("HospitalId"))
							.put("HospitalName", h == null ? "" : h.optString("ShowName"))
							.put("HospSmallIcon", h == null ? "" : h.optString("HospitalIcon")).put("ItemId", c.opt("ItemId"))
							.put("ItemName", item == null ? "" : item.optString("ItemName"))
							.put("ChatContent", chat.optString("ChatContent")).put("ChatPicture", chat.optString("Picture"))
							.put("ChatRadio", chat.optString("ChatRadio")).put("ChatTime", chat.optString("ChatTime"))
							.put("ReadState", c.optBoolean("ReadState")));
				}
				return BackEnd.error(0, "").put("ConsultList",
						BackEnd.page(BackEnd.sorted(threads, "ChatTime", true, true), r.i("pageNumber", 1), r.i("pageSize", 30)));
			}
		});
		b.on("/androidv20/GetUserCenterInfo.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				if (b.find("users", "userID", r.p("userId")) == null)
					return BackEnd.error(1, "用户不存在");
				int gold = 0;
				for (JSONObject g : b.where("goldlogs", "userId", r.p("userId")))
					gold += g.optInt("usageMode", 1) == 1 ? g.optInt("goldNum") : -g.optInt("goldNum");
				return BackEnd.error(0, "").put("TotalGoldNum", gold)
						.put("AttentionInstiNum", b.where("follows", "UserID", r.p("userId")).size());
			}
		});
		b.on("/androidv10/default.aspx?id=42", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				for (JSONObject c : b.where("consults", "UserId", r.need("userID")))
					if (c.optString("HospitalId").equals(r.p("hospitalID")) && c.optString("ItemId").equals(r.p("itemID"))) {
						JSONArray a = b.table("consults");
						for (int i = a.length() - 1; i >= 0; i--)
							if (a.optJSONObject(i) == c)
								a.remove(i);
						return BackEnd.ok();
					}
				throw new BackEnd.Refused(1, "该咨询不存在");
			}
		});
		b.on("/UpdateUserServlet", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject user = b.find("users", "userID", r.p("userid"));
				if (user == null)
					return new JSONObject().put("state", 1).put("msg", "用户不存在");
				user.put("name", r.p("username", "")).put("userphone", r.p("userphone", "")).put("sex", r.p("usersex", ""));
				if (r.files.containsKey("img"))
					user.put("headimg", r.files.get("img"));
				return new JSONObject().put("state", 0).put("msg", "操作成功");
			}
		});
		b.on("/androidv20/GetGoldConsumeList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray out = new JSONArray();
				List<JSONObject> logs = BackEnd.sorted(b.where("goldlogs", "userId", r.need("userId")), "time", true, true);
				JSONArray page = BackEnd.page(logs, r.i("pageNumber", 1), r.i("pageSize", 30));
				for (int i = 0; i < page.length(); i++) {
					JSONObject g = page.getJSONObject(i);
					out.put(new JSONObject().put("Id", g.optInt("id")).put("RuleId", g.optInt("ruleId"))
							.put("UsageMode", g.optInt("usageMode", 1)).put("GoldNum", g.optInt("goldNum"))
							.put("Remark", g.optString("remark")).put("CreatedTime", g.optString("time")));
				}
				return BackEnd.ok().put("ConsumeList", out);
			}
		});
		b.on("/androidv10/default.aspx?id=29", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray out = new JSONArray();
				List<JSONObject> follows = b.where("follows", "UserID", r.need("userid"));
				JSONArray page = BackEnd.page(follows, r.i("pageNumber", 1), r.i("pageSize", 10));
				for (int i = 0; i < page.length(); i++) {
					JSONObject h = b.get("hospitals", "Id", page.getJSONObject(i).get("HospitalID"));
					out.put(new JSONObject().put("HospitalID", h.get("Id").toString())
							.put("HospitalIcon", h.optString("HospitalIcon")).put("showName", h.optString("ShowName"))
							.put("GoodNum", Tab2Api.goodNum(b, h)).put("ConNum", Tab2Api.conNum(b, h))
							.put("OnLineStatus", h.optInt("OnLineStatus")));
				}
				return BackEnd.ok().put("myAttentionList", out);
			}
		});
		BackEnd.Handler news = new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String user = r.need("userid");
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject n : BackEnd.sorted(b.rows("news"), "createtime", true, true)) {
					boolean followed = ShellApi.followed(b, user, n.optString("hid")) != null;
					if (!followed && "20".equals(r.p("id")))
						continue;
					boolean read = false;
					for (JSONObject s : b.where("newsreads", "mid", n.opt("mid")))
						read |= s.optString("userid").equals(user);
					JSONObject h = b.get("hospitals", "Id", n.opt("hid"));
					l.add(new JSONObject().put("mid", n.optString("mid")).put("hid", n.optString("hid"))
							.put("hicon", h.optString("HospitalIcon")).put("hname", h.optString("ShowName"))
							.put("title", n.optString("title")).put("img", n.optString("img"))
							.put("content", n.optString("content")).put("createtime", n.optString("createtime"))
							.put("yimin", n.optBoolean("yimin")).put("liuxue", n.optBoolean("liuxue"))
							.put("hwfc", n.optBoolean("hwfc")).put("attention", followed ? 1 : 0).put("isRead", read ? 1 : 2));
				}
				return BackEnd.ok().put("ItemList", BackEnd.page(l, r.i("page", 1), r.i("pagesize", 40)));
			}
		};
		b.on("/androidv10/default.aspx?id=21", news);
		b.on("/androidv10/default.aspx?id=20", news);
		b.on("/androidv10/default.aspx?id=26", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				b.get("news", "mid", r.need("mid"));
				for (JSONObject s : b.where("newsreads", "mid", r.p("mid")))
					if (s.optString("userid").equals(r.need("userid")))
						return BackEnd.ok();
				b.insert("newsreads", "id", new JSONObject().put("userid", r.p("userid")).put("mid", r.p("mid")));
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=58", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hid"));
				JSONArray ids = h.optJSONArray("ItemIds");
				JSONObject item = ids == null || ids.length() == 0 ? null : b.find("items", "ItemId", ids.get(0));
				int haveId = 0;
				for (JSONObject c : b.where("consults", "HospitalId", h.get("Id")))
					if (item != null && c.optString("ItemId").equals(item.optString("ItemId")))
						haveId = c.getInt("HaveId");
				return BackEnd.ok().put("showname", h.optString("ShowName"))
						.put("itemid", item == null ? "" : item.optString("ItemId"))
						.put("itemname", item == null ? "" : item.optString("ItemName")).put("haveid", haveId);
			}
		});
		b.on("/androidv10/default.aspx?id=31", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray out = new JSONArray();
				List<JSONObject> l = b.where("appointments", "UserID", r.need("userid"));
				JSONArray page = BackEnd.page(BackEnd.sorted(l, "AppointmentTime", true, true), r.i("pageNumber", 1),
						r.i("pageSize", 10));
				for (int i = 0; i < page.length(); i++) {
					JSONObject a = page.getJSONObject(i);
					JSONObject h = b.find("hospitals", "Id", a.opt("HospitalID"));
					JSONObject item = b.find("items", "ItemId", a.opt("ItemID"));
					out.put(new JSONObject().put("HospitalID", a.optString("HospitalID"))
							.put("showName", h == null ? "" : h.optString("ShowName")).put("ItemID", a.optString("ItemID"))
							.put("ItemName", item == null ? "" : item.optString("ItemName"))
							.put("AppointmentTime", a.optString("AppointmentTime")).put("States", a.optInt("States")));
				}
				return BackEnd.ok().put("ItemList", out);
			}
		});
		b.on("/androidv10/default.aspx?id=35", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				int n = 0;
				for (JSONObject a : b.where("appointments", "UserID", r.need("UserID")))
					if (a.optString("HospitalID").equals(r.need("HospitalID")))
						n += b.delete("appointments", "id", a.get("id"));
				if (n == 0)
					throw new BackEnd.Refused(1, "没有该预约记录");
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=30", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray out = new JSONArray();
				List<JSONObject> l = BackEnd.sorted(b.where("messages", "UserID", r.need("userid")), "id", true, false);
				JSONArray page = BackEnd.page(l, r.i("pageNumber", 1), r.i("pageSize", 30));
				for (int i = 0; i < page.length(); i++) {
					JSONObject m = page.getJSONObject(i);
					out.put(new JSONObject().put("id", m.get("id").toString()).put("SenderName", m.optString("SenderName"))
							.put("MessageContent", m.optString("MessageContent")));
				}
				return BackEnd.ok().put("myMessageList", out);
			}
		});
		b.on("/androidv10/default.aspx?id=41", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				if (b.delete("messages", "id", r.need("messageID")) == 0)
					throw new BackEnd.Refused(1, "消息不存在");
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=32", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				if (r.p("content", "").trim().length() == 0)
					throw new BackEnd.Refused(1, "请填写意见内容");
				b.get("users", "userID", r.need("uid"));
				b.insert("suggestions", "id", new JSONObject().put("uid", r.p("uid")).put("content", r.p("content"))
						.put("time", BackEnd.now()));
				return BackEnd.ok();
			}
		});
		BackEnd.Handler posts = new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				List<JSONObject> l = new ArrayList<JSONObject>();
				if (r.path.endsWith("GetZhutieByUserid")) {
					l = b.where("threads", "uid", r.need("userid"));
				} else {
					for (JSONObject c : b.where("forumfavs", "userid", r.need("userid"))) {
						JSONObject p = b.find("threads", "id", c.opt("tid"));
						if (p != null)
							l.add(p);
					}
				}
				JSONArray page = BackEnd.page(BackEnd.sorted(l, "shijian", true, true), r.i("pagenumber", 1),
						r.i("pagesize", 10));
				JSONArray out = new JSONArray();
				for (int i = 0; i < page.length(); i++)
					out.put(post(b, page.getJSONObject(i)));
				return new JSONObject().put("state", 0).put("zutielist", out);
			}
		};
		b.on("/GetZhutieByUserid", posts);
		b.on("/GetConnectionByUserid", posts);
		b.on("/GetMyTieziCountServlet", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				return new JSONObject().put("count", b.where("threads", "uid", r.need("userid")).size());
			}
		});
	}
}
