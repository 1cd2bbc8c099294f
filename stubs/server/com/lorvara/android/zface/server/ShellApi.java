/*
 * Back-end stand-in, the shell's requests (MainActivity): device registration or login, the forum
 * user's profile, page traces and the gold log; and the requests several areas share: the cities,
 * the items, follow and unfollow a hospital. Tables: users, traces, goldlogs, cities, items, follows.
 *   /androidv10/default.aspx id=0        uuid, sourcecode → {status, userID, userName, token}
 *   /GetUsernameByUseridServlet          userid → {state, msg, name, userphone, headimg}
 *                                        (state 0: profile filled in; -10: not yet registered)
 *   /androidv20/AddUserTrace.ashx        userId, pageName
 *   /androidv20/AddUserGoldLog.ashx      userId, goldNum, usageMode, ruleId, hospitalId, itemId, remark
 *   /api/default.aspx id=14              → {status, ItemList[{province}]} (cities)
 *   /androidv21/GetFirstPageItemList.ashx → {status, ItemList[{ItemId, ItemName, ItemImage, Flag}]}
 *   /androidv10/default.aspx id=34 / 36  UserID, HospitalID → follow / unfollow (refused when already
 *                                        followed / not followed)
 * and the web pages the screens load in their WebViews, built from the state:
 *   /api/statement.aspx, aboutus.aspx, recommended.aspx, mj.aspx, bookdetail.aspx?id=  webpages {url, title, content}
 *   /api/ExpertCaseDetail.aspx?id= (cases), PromoDetail.aspx (promos), SaleItem.aspx (saleitems),
 *   hospitalinfo.aspx (hospitals), dynamicShow.aspx (news), item.aspx (items), expert.aspx (experts)
 */
package com.lorvara.android.zface.server;

import org.json.JSONObject;

public class ShellApi {

	/** The user's follow of the hospital, or null. */
	static JSONObject followed(BackEnd b, String user, String hospital) {
		for (JSONObject f : b.where("follows", "UserID", user))
			if (f.optString("HospitalID").equals(hospital))
				return f;
		return null;
	}

	/** A plain page: title, picture, text. */
	static String html(String title, String text, String picture) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ (picture.length() > 0 ? "<img src=\"" + picture + "\" width=\"100%\"/>" : "") + "<p>" + text
				+ "</p></body></html>";
	}

	public void register(final BackEnd b) {
		for (String page : new String[] { "statement", "aboutus", "recommended", "mj", "bookdetail" })
			b.on("/api/" + page + ".aspx", new BackEnd.Handler() {
				public Object handle(BackEnd.Req r) throws Exception {
					String asked = r.path + (r.p("id") == null ? "" : "?id=" + r.p("id"));
					for (JSONObject w : b.rows("webpages"))
						if (w.getString("url").replaceFirst("^https?://[^/]+", "").equals(asked))
							return html(w.getString("title"), w.optString("content"), "");
					throw new BackEnd.Refused(1, asked + " 不存在");
				}
			});
		final String[][] records = { { "ExpertCaseDetail", "cases", "Id", "CaseName", "Introduce", "CaseImage" },
				{ "PromoDetail", "promos", "Id", "PromoName", "Place", "PromoImage" },
				{ "SaleItem", "saleitems", "Id", "Title", "CurrentPrice", "ItemImage" },
				{ "hospitalinfo", "hospitals", "Id", "ShowName", "Address", "HospitalIcon" },
				{ "dynamicShow", "news", "mid", "title", "content", "img" },
				{ "item", "items", "ItemId", "ItemName", "ItemContent", "ItemImage" },
				{ "expert", "experts", "Id", "ExpertName", "Introduce", "ImageUrl" } };
		for (final String[] p : records)
			b.on("/api/" + p[0] + ".aspx", new BackEnd.Handler() {
				public Object handle(BackEnd.Req r) throws Exception {
					JSONObject o = b.get(p[1], p[2], r.need("id"));
					return html(o.optString(p[3]), o.optString(p[4]), o.optString(p[5]));
				}
			});
		b.on("/androidv10/default.aspx?id=0", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String uuid = r.need("uuid");
				JSONObject user = b.find("users", "uuid", uuid);
				if (user == null) {
					user = new JSONObject().put("uuid", uuid).put("sourcecode", r.p("sourcecode", ""))
							.put("name", "").put("userphone", "").put("headimg", "");
					int id = b.insert("users", "userID", user);
					user.put("userName", "用户" + id);
				}
				return BackEnd.ok().put("userID", "" + user.getInt("userID"))
						.put("userName", user.getString("userName")).put("token", uuid.hashCode() + "");
			}
		});
		b.on("/GetUsernameByUseridServlet", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject user = b.find("users", "userID", r.p("userid"));
				if (user == null)
					return new JSONObject().put("state", 1).put("msg", "用户不存在");
				if (user.optString("name").length() == 0)
					return new JSONObject().put("state", -10).put("msg", "用户未注册");
				return new JSONObject().put("state", 0).put("msg", "").put("name", user.getString("name"))
						.put("userphone", user.optString("userphone")).put("headimg", user.optString("headimg"));
			}
		});
		b.on("/androidv20/AddUserTrace.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				b.table("traces").put(new JSONObject(r.params));
				return BackEnd.ok();
			}
		});
		b.on("/androidv20/AddUserGoldLog.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				b.get("users", "userID", r.need("userId"));
				JSONObject log = new JSONObject(r.params);
				log.put("goldNum", r.i("goldNum", 0)).put("ruleId", r.i("ruleId", 0))
						.put("time", BackEnd.now());
				b.insert("goldlogs", "id", log);
				return BackEnd.ok();
			}
		});
		b.on("/api/default.aspx?id=14", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				return BackEnd.ok().put("ItemList", b.table("cities"));
			}
		});
		b.on("/androidv21/GetFirstPageItemList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				return BackEnd.ok().put("ItemList", b.table("items"));
			}
		});
		b.on("/androidv10/default.aspx?id=34", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String user = b.get("users", "userID", r.need("UserID")).get("userID").toString();
				String hospital = b.get("hospitals", "Id", r.need("HospitalID")).get("Id").toString();
				if (followed(b, user, hospital) != null)
					throw new BackEnd.Refused(1, "您已关注过该机构");
				b.insert("follows", "id", new JSONObject().put("UserID", user).put("HospitalID", hospital));
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=36", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject f = followed(b, r.need("UserID"), r.need("HospitalID"));
				if (f == null)
					throw new BackEnd.Refused(1, "您还没有关注该机构");
				b.delete("follows", "id", f.get("id"));
				return BackEnd.ok();
			}
		});
	}
}
