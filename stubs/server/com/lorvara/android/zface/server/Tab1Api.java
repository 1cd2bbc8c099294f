/*
 * Back-end stand-in, tab 1 咨询 and its screens: the home ads, the sale items and their orders, the
 * quick question (快问) with its photo and voice uploads, the books' pages and their consult channel,
 * and the short links a shared web page gets. Tables: consultads {id, picpath, menuname},
 * saleitems {Id, ItemId, HospitalId, Title, ItemImage, OriginalPrice, CurrentPrice,
 * CompensationPrice}, saleorders, questions, bookpages {Id, ItemId, Hid, Title, ContentInfo,
 * ImageUrl, DetilUrl, PicWidth, PicHeight}, haves (a hospital's consult channel for an item)
 * {HaveId, HospitalId, ItemId}, webpages {url, title}, shortlinks; and the shared items, hospitals,
 * users.
 *   /androidv10/default.aspx id=11       → {status, adlist[{picpath, menuname}]}
 *   /androidv21/GetHospitalSaleItemList.ashx  itemId (-1: all), hid (-1: all), city ("": all),
 *                                        pageSize, pageNumber → {status, SaleItemList[{Id, Title,
 *                                        ItemImage, OriginalPrice, CurrentPrice, CompensationPrice,
 *                                        City, HospitalId, HospitalName, OrderCount}]}
 *   /androidv21/AddHosSaleItemOrder.ashx hosSaleItemId, userId, name, sex, tel → {status}
 *   /androidv21/GetMyHosSaleItemOrderList.ashx  userId → {status, OrderList[{Id, Title,
 *                                        HospitalName, CreatedTime}]} (newest first)
 *   /androidv10/default.aspx id=3        userID, questionContent, iitemid, stype, city, imgData and
 *                                        radioData (file or ""), radioDuration → {status}
 *                                        (refused when there is no text, photo or voice)
 *   /androidv10/default.aspx id=66       itemid → {status, datalist[{Id, Title, ContentInfo, Hid,
 *                                        ImageUrl, DetilUrl, PicWidth, PicHeight}]}
 *   /api/itemsmaintain.ashx id=13        hid → {status, itemid, itemname, haveid, showname}
 *                                        (refused when the hospital has no consult channel)
 *   /api/durl.jsp                        url, uid → {state, title, Contenttxt, url (the short link)}
 *                                        (web pages and magazine articles share it)
 */
package com.lorvara.android.zface.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab1Api {

	public void register(final BackEnd b) {
		b.on("/androidv10/default.aspx?id=11", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject ad : b.rows("consultads"))
					list.put(new JSONObject().put("picpath", ad.getString("picpath")).put("menuname",
							ad.getString("menuname")));
				return BackEnd.ok().put("adlist", list);
			}
		});
		b.on("/androidv21/GetHospitalSaleItemList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				int itemId = r.i("itemId", -1);
				String hid = r.p("hid", "-1");
				String city = r.p("city", "");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject s : b.rows("saleitems")) {
					JSONObject hospital = b.get("hospitals", "Id", s.get("HospitalId"));
					if (itemId != -1 && s.getInt("ItemId") != itemId)
						continue;
					if (!hid.equals("-1") && hid.length() > 0 && !s.get("HospitalId").toString().equals(hid))
						continue;
					if (city.length() > 0 && !hospital.getString("City").equals(city))
						continue;
					found.add(new JSONObject().put("Id", s.getInt("Id")).put("Title", s.getString("Title"))
							.put("ItemImage", s.getString("ItemImage")).put("OriginalPrice", s.get("OriginalPrice"))
							.put("CurrentPrice", s.get("CurrentPrice"))
							.put("CompensationPrice", s.get("CompensationPrice"))
							.put("City", hospital.getString("City")).put("HospitalId", hospital.getInt("Id"))
							.put("HospitalName", hospital.getString("ShowName"))
							.put("OrderCount", b.where("saleorders", "HosSaleItemId", s.getInt("Id")).size()));
				}
				return BackEnd.ok().put("SaleItemList",
						BackEnd.page(found, r.i("pageNumber", 1), r.i("pageSize", 10)));
			}
		});
		b.on("/androidv21/AddHosSaleItemOrder.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject sale = b.get("saleitems", "Id", r.need("hosSaleItemId"));
				JSONObject user = b.get("users", "userID", r.need("userId"));
				b.insert("saleorders", "Id", new JSONObject().put("HosSaleItemId", sale.getInt("Id"))
						.put("UserId", user.get("userID").toString()).put("Name", r.need("name"))
						.put("Sex", r.p("sex", "")).put("Tel", r.need("tel")).put("CreatedTime", BackEnd.now()));
				return BackEnd.ok();
			}
		});
		b.on("/androidv21/GetMyHosSaleItemOrderList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				List<JSONObject> orders = b.where("saleorders", "UserId", r.need("userId"));
				Collections.reverse(orders);
				JSONArray list = new JSONArray();
				for (JSONObject o : orders) {
					JSONObject sale = b.get("saleitems", "Id", o.get("HosSaleItemId"));
					list.put(new JSONObject().put("Id", o.getInt("Id")).put("Title", sale.getString("Title"))
							.put("HospitalName", b.get("hospitals", "Id", sale.get("HospitalId")).getString("ShowName"))
							.put("CreatedTime", o.getString("CreatedTime")));
				}
				return BackEnd.ok().put("OrderList", list);
			}
		});
		b.on("/androidv10/default.aspx?id=3", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject user = b.get("users", "userID", r.need("userID"));
				String text = r.p("questionContent", "");
				String img = r.files.get("imgData");
				String voice = r.files.get("radioData");
				if (text.trim().length() == 0 && img == null && voice == null)
					throw new BackEnd.Refused(1, "内容不能为空");
				b.insert("questions", "Id", new JSONObject().put("UserId", user.get("userID").toString())
						.put("QuestionContent", text).put("ImgData", img == null ? "" : img)
						.put("RadioData", voice == null ? "" : voice).put("RadioDuration", r.p("radioDuration", ""))
						.put("ItemId", r.p("iitemid", "-1")).put("SType", r.p("stype", "-1"))
						.put("City", r.p("city", "")).put("CreatedTime", BackEnd.now()));
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=66", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject p : b.where("bookpages", "ItemId", r.need("itemid")))
					list.put(new JSONObject().put("Id", p.getInt("Id")).put("Title", p.getString("Title"))
							.put("ContentInfo", p.getString("ContentInfo")).put("Hid", p.getInt("Hid"))
							.put("ImageUrl", p.getString("ImageUrl")).put("DetilUrl", p.getString("DetilUrl"))
							.put("PicWidth", p.getInt("PicWidth")).put("PicHeight", p.getInt("PicHeight")));
				return BackEnd.ok().put("datalist", list);
			}
		});
		b.on("/api/itemsmaintain.ashx?id=13", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject hospital = b.get("hospitals", "Id", r.need("hid"));
				JSONObject have = b.find("haves", "HospitalId", hospital.get("Id"));
				if (have == null)
					throw new BackEnd.Refused(1, "该机构暂未开通在线咨询");
				JSONObject item = b.get("items", "ItemId", have.get("ItemId"));
				return BackEnd.ok().put("itemid", item.get("ItemId").toString())
						.put("itemname", item.getString("ItemName")).put("haveid", have.get("HaveId").toString())
						.put("showname", hospital.getString("ShowName"));
			}
		});
		b.on("/api/durl.jsp", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String url = r.need("url");
				JSONObject link = b.find("shortlinks", "url", url);
				if (link == null) {
					link = new JSONObject().put("url", url).put("uid", r.p("uid", ""));
					b.insert("shortlinks", "id", link);
				}
				// the title and text of the page: a web page the seed names, or a magazine article (…/a<id>)
				String title = "整吧", text = "";
				JSONObject page = b.find("webpages", "url", url);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("/a(\\d+)$").matcher(url);
				JSONObject article = m.find() ? b.find("articles", "id", m.group(1)) : null;
				if (page != null) {
					title = page.getString("title");
				} else if (article != null) {
					title = article.getString("titlename");
					text = article.optString("sourcename");
				}
				return new JSONObject().put("state", 0).put("title", title).put("Contenttxt", text)
						.put("url", "http://d.forum.example/s/" + link.getInt("id"));
			}
		});
	}
}
