/*
 * Back-end stand-in, tab 2 机构 and the hospital screens. Tables: hospitals, items, experts,
 * consults (read), comments, cases, news (Tab 5's), hospitalpics, appointments, promos,
 * promosignups; cases and comments keep the fields their replies give. A hospital's consult
 * count is its consult threads, its stars the rounded mean StarLevel of its comments, its good
 * reviews the comments of 4 stars or more.
 *   /androidv21/GetHospitalList2.ashx   pageSize, pageNumber, city ("" = all), itemId (-1 = all),
 *                                       type 1 stars | 2 consults | 3 distance from latitude,
 *                                       longitude (before a fix they are empty: distance 0)
 *                                       → {status, HospitalList[{Id, ShowName, HospitalIcon,
 *                                       OnLineStatus, IsPartner, ConNum, CommentNum (stars),
 *                                       DistanceNum (km, type 3), City}]}
 *   /api/searchHospitalBySatisfactionCity2/searchHospitalBySatisfactionCity2.aspx
 *                                       hospitalName (refused when empty), city, pageSize,
 *                                       pageNumber → {status, HospitalList[{id, showName,
 *                                       HospitalIcon, OnLineStatus, IsPartner, ConNum, GoodNum}]}
 *   /androidv21/GetHospitalFeature2.ashx hId → {status, TrendInfo{Id, TrendName, TrendImage,
 *                                       CreatedTime} | null (latest news), ItemList[{Id, ItemName,
 *                                       OriginalName, HaveId, Url}], CaseList[3 at most],
 *                                       CommentList[newest 10 {Id, Nickname, UserImage,
 *                                       CommentContent, CreatedTime, StarLevel, Effect,
 *                                       Environment, HosService, Picture1..3}]}
 *   /androidv20/GetHospitalInfo.ashx    hospitalID → {status, id, showName, ConNum, telephone,
 *                                       address, website, GoodNum, adimage, adurl,
 *                                       RecommendedIndex, PicList[{id, hid, itemName}]}
 *   /androidv10/default.aspx id=14      hospitalID → the same and introduction, ItemList[{id, hid,
 *                                       itemName, itemContent, createtime, hpic, itemid, haveid,
 *                                       originalname, url, weights, itype}], ExpertList[{id, hid,
 *                                       itemName, itemContent, createtime, hpic, url, weights,
 *                                       itype}]
 *   /androidv10/default.aspx id=24      hid → {status, mid, title, img, content, createtime} (the
 *                                       latest news; refused when there is none)
 *   /api/default.aspx id=7              hid, page, pagesize → {status, ItemList[{mid, hid, title,
 *                                       img, content, createtime, hname, hicon}]} (newest first)
 *   /androidv10/default.aspx id=55      HospitalID → {status, GPSLongitude, GPSDimensionality,
 *                                       realName, address}
 *   /androidv20/GetHospitalCaseList.ashx hId, pageSize, pageNumber → {status, CaseList[{Id,
 *                                       CaseName, CaseImage, Introduce}]}
 *   /androidv20/GetHospitalCommentList.ashx hId, pageSize, pageNumber → {status, CommentList[...]}
 *                                       (newest first)
 *   /androidv20/AddHospitalComment.ashx hId, userId, nickname, userImage, commentContent,
 *                                       starLevel 1-5, effect, environment, hosService 0-4,
 *                                       picture1..3 → {status} (a comment stored)
 *   /androidv10/default.aspx id=33      UserID, HospitalID, TelephoneNo → {status} (an appointment
 *                                       stored)
 *   /androidv20/GetPromoList.ashx       pageSize, pageNumber → {status, PromoList[{Id, HospitalId,
 *                                       PromoName, PromoImage, EndTime, Place, TotalSignup}]}
 *   /androidv20/AddPromoSignup.ashx     promoId, name, tel → {status} (a sign-up stored)
 */
package com.lorvara.android.zface.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the hospital endpoints on the BackEnd passed to register, and keeps that BackEnd in a
 * field because stars and basic read it, so register must run before either is used. Each handler
 * reads its parameters, looks rows up in the in-memory tables and returns JSON, paging lists
 * through BackEnd.page. Consult counts, stars and good reviews are worked out from the consults
 * and comments tables on every request rather than stored: comments of 5, 4 and 4 stars give stars
 * round(13/3) = 4 and GoodNum 3. The hospital list sorts stars and consults high to low and
 * distance low to high. With type 3 but no latitude every distance is 0, and the stable
 * Collections.sort then keeps table order.
 */
public class Tab2Api {

	private BackEnd b;

	static int conNum(BackEnd b, JSONObject h) {
		return b.where("consults", "HospitalId", h.opt("Id")).size();
	}

	int stars(JSONObject h) {
		List<JSONObject> l = b.where("comments", "HospitalId", h.opt("Id"));
		int sum = 0;
		for (JSONObject c : l)
			sum += c.optInt("StarLevel");
		return l.isEmpty() ? 0 : Math.round(sum / (float) l.size());
	}

	static int goodNum(BackEnd b, JSONObject h) {
		int n = 0;
		for (JSONObject c : b.where("comments", "HospitalId", h.opt("Id")))
			if (c.optInt("StarLevel") >= 4)
				n++;
		return n;
	}

	boolean offers(JSONObject h, String itemId) {
		JSONArray ids = h.optJSONArray("ItemIds");
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (ids.opt(i).toString().equals(itemId))
				return true;
		return false;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** What the basic page and the old detail page show of a hospital. */
	JSONObject basic(JSONObject h) throws JSONException {
		String id = h.get("Id").toString();
		JSONArray pics = new JSONArray();
		for (JSONObject p : b.where("hospitalpics", "HospitalId", id))
			pics.put(new JSONObject().put("id", p.get("id").toString()).put("hid", id).put("itemName", p.getString("ImageUrl")));
		return BackEnd.ok().put("id", id).put("showName", h.getString("ShowName")).put("ConNum", conNum(b, h))
				.put("telephone", h.optString("Tel")).put("address", h.optString("Address"))
				.put("website", h.optString("Website")).put("GoodNum", goodNum(b, h)).put("adimage", h.optString("AdImage"))
				.put("adurl", h.optString("AdUrl")).put("RecommendedIndex", stars(h)).put("PicList", pics);
	}

	public void register(final BackEnd b) {
		this.b = b;
		b.on("/androidv21/GetHospitalList2.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String city = r.p("city", ""), itemId = r.p("itemId", "-1"), type = r.p("type", "1");
				boolean near = "3".equals(type) && r.p("latitude", "").length() > 0;
				double lat = near ? Double.parseDouble(r.p("latitude")) : 0, lng = near ? Double.parseDouble(r.p("longitude")) : 0;
				final List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject h : b.rows("hospitals")) {
					if (city.length() > 0 && !city.equals(h.optString("City")) || !"-1".equals(itemId) && !offers(h, itemId))
						continue;
					rows.add(new JSONObject().put("Id", h.get("Id")).put("ShowName", h.getString("ShowName"))
							.put("HospitalIcon", h.optString("HospitalIcon")).put("OnLineStatus", h.optInt("OnLineStatus"))
							.put("IsPartner", h.optInt("IsPartner")).put("ConNum", conNum(b, h)).put("CommentNum", stars(h))
							.put("DistanceNum", near ? km(lat, lng, h.optDouble("Latitude"), h.optDouble("Longitude")) : 0)
							.put("City", h.optString("City")));
				}
				final String by = "1".equals(type) ? "CommentNum" : "2".equals(type) ? "ConNum" : "DistanceNum";
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						int c = Double.compare(x.optDouble(by), y.optDouble(by));
						return "DistanceNum".equals(by) ? c : -c;
					}
				});
				return BackEnd.ok().put("HospitalList", BackEnd.page(rows, r.i("pageNumber", 1), r.i("pageSize", 10)));
			}
		});
		b.on("/api/searchHospitalBySatisfactionCity2/searchHospitalBySatisfactionCity2.aspx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String name = r.p("hospitalName", "").trim(), city = r.p("city", "");
				if (name.length() == 0)
					throw new BackEnd.Refused(1, "请输入医院名称");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject h : b.rows("hospitals"))
					if (h.getString("ShowName").contains(name) && (city.length() == 0 || city.equals(h.optString("City"))))
						rows.add(new JSONObject().put("id", h.get("Id").toString()).put("showName", h.getString("ShowName"))
								.put("HospitalIcon", h.optString("HospitalIcon")).put("OnLineStatus", h.optInt("OnLineStatus"))
								.put("IsPartner", h.optInt("IsPartner")).put("ConNum", conNum(b, h)).put("GoodNum", goodNum(b, h)));
				return BackEnd.ok().put("HospitalList", BackEnd.page(rows, r.i("pageNumber", 1), r.i("pageSize", 30)));
			}
		});
		b.on("/androidv21/GetHospitalFeature2.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hId"));
				Object id = h.get("Id");
				List<JSONObject> news = BackEnd.sorted(b.where("news", "hid", id), "mid", true, false);
				Object trend = JSONObject.NULL;
				if (!news.isEmpty()) {
					JSONObject n = news.get(0);
					trend = new JSONObject().put("Id", n.get("mid")).put("TrendName", n.getString("title"))
							.put("TrendImage", n.optString("img")).put("CreatedTime", n.optString("createtime"));
				}
				JSONArray items = new JSONArray();
				for (JSONObject item : b.rows("items"))
					if (offers(h, item.get("ItemId").toString()))
						items.put(new JSONObject().put("Id", item.get("ItemId")).put("ItemName", item.getString("ItemName"))
								.put("OriginalName", item.getString("ItemName")).put("HaveId", id)
								.put("Url", "http://api.app.example:81/api/item.aspx?id=" + item.get("ItemId") + "&hid=" + id));
				return BackEnd.ok().put("TrendInfo", trend).put("ItemList", items)
						.put("CaseList", BackEnd.page(b.where("cases", "HospitalId", id), 1, 3))
						.put("CommentList",
								BackEnd.page(BackEnd.sorted(b.where("comments", "HospitalId", id), "Id", true, false), 1, 10));
			}
		});
		b.on("/androidv20/GetHospitalInfo.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				return basic(b.get("hospitals", "Id", r.need("hospitalID")));
			}
		});
		b.on("/androidv10/default.aspx?id=14", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hospitalID"));
				String id = h.get("Id").toString();
				JSONArray items = new JSONArray();
				for (JSONObject item : b.rows("items"))
					if (offers(h, item.get("ItemId").toString()))
						items.put(new JSONObject().put("id", item.get("ItemId").toString()).put("hid", id)
								.put("itemName", item.getString("ItemName")).put("itemContent", item.optString("ItemContent")).put("createtime", item.optString("CreateTime"))
								.put("hpic", item.optString("ItemImage")).put("itemid", item.get("ItemId").toString())
								.put("haveid", id).put("originalname", item.getString("ItemName"))
								.put("url", "http://api.app.example:81/api/item.aspx?id=" + item.get("ItemId") + "&hid=" + id)
								.put("weights", 0).put("itype", item.optInt("Flag")));
				JSONArray experts = new JSONArray();
				for (JSONObject e : b.where("experts", "HospitalId", id))
					experts.put(new JSONObject().put("id", e.get("Id").toString()).put("hid", id)
							.put("itemName", e.getString("ExpertName")).put("itemContent", e.optString("SkillsDomain"))
							.put("createtime", "").put("hpic", e.optString("ImageUrl"))
							.put("url", "http://api.app.example:81/api/expert.aspx?id=" + e.get("Id")).put("weights", 0)
							.put("itype", 0));
				return basic(h).put("introduction", h.optString("Introduce")).put("ItemList", items).put("ExpertList", experts);
			}
		});
		b.on("/androidv10/default.aspx?id=24", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				List<JSONObject> news = BackEnd.sorted(b.where("news", "hid", r.need("hid")), "mid", true, false);
				if (news.isEmpty())
					throw new BackEnd.Refused(1, "暂无动态");
				JSONObject n = news.get(0);
				return BackEnd.ok().put("mid", n.get("mid").toString()).put("title", n.getString("title"))
						.put("img", n.optString("img")).put("content", n.optString("content"))
						.put("createtime", n.optString("createtime"));
			}
		});
		b.on("/api/default.aspx?id=7", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hid"));
				JSONArray out = new JSONArray();
				List<JSONObject> news = BackEnd.sorted(b.where("news", "hid", h.get("Id")), "mid", true, false);
				JSONArray page = BackEnd.page(news, r.i("page", 1), r.i("pagesize", 10));
				for (int i = 0; i < page.length(); i++) {
					JSONObject n = page.getJSONObject(i);
					out.put(new JSONObject().put("mid", n.get("mid")).put("hid", h.get("Id")).put("title", n.getString("title"))
							.put("img", n.optString("img")).put("content", n.optString("content"))
							.put("createtime", n.optString("createtime")).put("hname", h.getString("ShowName"))
							.put("hicon", h.optString("HospitalIcon")));
				}
				return BackEnd.ok().put("ItemList", out);
			}
		});
		b.on("/androidv10/default.aspx?id=55", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("HospitalID"));
				return BackEnd.ok().put("GPSLongitude", h.getDouble("Longitude")).put("GPSDimensionality", h.getDouble("Latitude"))
						.put("realName", h.getString("ShowName")).put("address", h.optString("Address"));
			}
		});
		b.on("/androidv20/GetHospitalCaseList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hId"));
				return BackEnd.ok().put("CaseList",
						BackEnd.page(b.where("cases", "HospitalId", h.get("Id")), r.i("pageNumber", 1), r.i("pageSize", 10)));
			}
		});
		b.on("/androidv20/GetHospitalCommentList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hId"));
				List<JSONObject> comments = BackEnd.sorted(b.where("comments", "HospitalId", h.get("Id")), "Id", true, false);
				return BackEnd.ok().put("CommentList", BackEnd.page(comments, r.i("pageNumber", 1), r.i("pageSize", 10)));
			}
		});
		b.on("/androidv20/AddHospitalComment.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject h = b.get("hospitals", "Id", r.need("hId"));
				JSONObject user = b.get("users", "userID", r.need("userId"));
				int star = r.i("starLevel", 0);
				if (star < 1 || star > 5)
					throw new BackEnd.Refused(1, "星级须为1到5");
				JSONObject c = new JSONObject().put("HospitalId", h.get("Id")).put("UserId", user.get("userID").toString())
						.put("Nickname", r.p("nickname", "")).put("UserImage", r.p("userImage", ""))
						.put("CommentContent", r.need("commentContent")).put("CreatedTime", BackEnd.now()).put("StarLevel", star);
				String[][] marks = { { "Effect", "effect" }, { "Environment", "environment" }, { "HosService", "hosService" } };
				for (String[] m : marks) {
					int v = r.i(m[1], -1);
					if (v < 0 || v > 4)
						throw new BackEnd.Refused(1, "评分须为0到4");
					c.put(m[0], v);
				}
				for (int i = 1; i <= 3; i++)
					c.put("Picture" + i, r.p("picture" + i, ""));
				b.insert("comments", "Id", c);
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=33", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject user = b.get("users", "userID", r.need("UserID"));
				JSONObject h = b.get("hospitals", "Id", r.need("HospitalID"));
				b.insert("appointments", "id", new JSONObject().put("UserID", user.get("userID").toString())
						.put("HospitalID", h.get("Id").toString()).put("ItemID", "").put("TelephoneNo", r.need("TelephoneNo"))
						.put("AppointmentTime", BackEnd.now()).put("States", 0));
				return BackEnd.ok();
			}
		});
		b.on("/androidv20/GetPromoList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray page = BackEnd.page(b.rows("promos"), r.i("pageNumber", 1), r.i("pageSize", 10));
				for (int i = 0; i < page.length(); i++) {
					JSONObject p = page.getJSONObject(i);
					page.put(i, new JSONObject(p.toString()).put("TotalSignup", b.where("promosignups", "promoId", p.get("Id")).size()));
				}
				return BackEnd.ok().put("PromoList", page);
			}
		});
		b.on("/androidv20/AddPromoSignup.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject p = b.get("promos", "Id", r.need("promoId"));
				b.insert("promosignups", "id", new JSONObject().put("promoId", p.get("Id").toString())
						.put("name", r.need("name")).put("tel", r.need("tel")).put("time", BackEnd.now()));
				return BackEnd.ok();
			}
		});
	}
}
