/*
 * Back-end stand-in, Tab 3 整吧: the forum boards, threads and replies, the magazine articles with
 * their likes and comments, the waterfall (瀑布流) posts, and the ad slots (also read by the
 * hospital detail of Tab 2). Tables: boards {tid, classname, beizhu, classlogo}, threads {id, cid,
 * uid, zuozhe, title, body, shijian, isdigest (2 pinned, 1 digest), img[{url, width, height}]},
 * replies {id, zid, cid, uid, zuozhe, body, userimg, shijian, img[]}, forumfavs {id, tid, userid},
 * adlist {id, pos, picpath, menuname}, articles {id, lid, showimage, titlename, sourcename, content},
 * artlikes {id, contentid, userid}, artcomments {id, contentid, uid, content, createtime},
 * shortlinks {id, url, uid}, wfitems {Id, Name}, wfads {id, ItemId, AdUrl, AdImage}, waterfalls {Id,
 * ItemId, UserId, Nickname, UserImage, Title, Tag, Content, Image, Images[], Width, Height, LoveNum,
 * CreatedTime}, wfcomments {id, wfId, userId, nickname, userImage, content, CreatedTime},
 * wffavorites {id, userId, wfId}.
 *   /GetTBClassServlet                → {state, tbclasslist[{classname, beizhu, tid, classlogo,
 *                                       replycount, replytodaycount}]} (posts in the board, all / today)
 *   /UserCountServlet                 → {state, msg: number of users}
 *   /GettieziByClass                  tid, pagenumber, pagesize → {state, zutielist[{id, uid, cid,
 *                                       zuozhe, newzuozhe, shijian, newshijian, count, title,
 *                                       img[{url}]}]} newest first; {state 1, error} for no board
 *   /GetDigestServlet                 tid → {state, zutielist[{id, uid, cid, isdigest, zuozhe, title,
 *                                       img[{url}]}]} (the pinned and digest threads)
 *   /api/ad/ad.aspx                   id (the slot) → {status, adlist[{picpath, menuname}]}
 *   /FatieServlet                     cid, title, body, userid, img0..img2 → {state, msg}; refused
 *                                       without a title, board or user
 *   /GetTiebaContentByTiezi           tid, pagenumber, pagesize, order (1 oldest first, 2 newest
 *                                       first), zuozhe (only that author's floors) → {state,
 *                                       tiezilist[{id, cid, zid, parentid, shijian, zuozhe, body,
 *                                       userimg, title, count, img[{url, width, height}]}]}: the
 *                                       thread itself is floor 1, then its replies
 *   /ReplyServlet                     zid, body, userid, img0..img2 → {state, msg}; refused without
 *                                       text, thread or user
 *   /ConnectionServlet                tid, userid → {state 2 added | 1 removed | -1 refused, msg}
 *   /androidv10/default.aspx id=64    lid → {status, artlist[{id, showimage, titlename, sourcename}]}
 *   /androidv10/default.aspx id=10    contentid → {status, count} (the article's comments)
 *   /androidv10/default.aspx id=8     contentid, userid → like; refused when already liked
 *   /androidv10/default.aspx id=9     contentid → {status, ItemList[{uid, content, createtime}]}
 *   /androidv10/default.aspx id=7     contentid, userid, rcontent → comment; refused when empty
 *   /api/artshow.aspx                 id → the article as a web page
 *   (/api/durl.jsp, the short link of an article, is served by Tab1Api)
 *   /androidv22/GetWaterfallItemList.ashx → {Error{ErrorCode, ErrorDetail}, WaterfallItemList[{Id,
 *                                       Name}]}
 *   /androidv22/GetWaterfallList.ashx itemId, pageSize, pageNumber → {Error, AdInfo{AdUrl, AdImage}
 *                                       or null, WaterfallList[{Id, ItemId, Title, Image, Width,
 *                                       Height, LoveNum, CommentNum}]} newest first; 推荐 lists all
 *   /androidv22/AddWaterfallLove.ashx wfId → {Error} (LoveNum + 1)
 *   /androidv22/AddWaterfallComment.ashx userId, nickname, userImage, wfId, content → {Error}
 *   /androidv22/AddWaterfallFavorites.ashx userId, wfId → {Error}; refused when already kept
 *   /androidv22/AddWaterfall.ashx     itemId, userId, nickname, userImage, title, tag, content,
 *                                       image1..image3 → {Error}; refused without a title or a
 *                                       picture, and in 推荐
 *   /androidv22/GetUserWaterfallList.ashx, GetWaterfallFavoritesList.ashx userId, pageNumber,
 *                                       pageSize → {Error, WaterfallList[{Id, ItemId, Title,
 *                                       CreatedTime}]} (my posts, my favourites), newest first
 *   /api/waterfall.aspx               id → the post with its comments as a web page
 * Refusals come in the shape each caller reads: {state, msg} or {state, error} for the forum,
 * {status, error} for the magazine, {Error{ErrorCode, ErrorDetail}} for the waterfall.
 */
package com.lorvara.android.zface.server;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the forum, magazine and waterfall endpoints on one BackEnd, all reading and writing
 * its in-memory tables. Forum and Waterfall wrap a handler so that a BackEnd.Refused, such as one
 * thrown by refuseIf, becomes the error reply its client reads. Magazine handlers are not wrapped,
 * so a refusal leaves their handle to the caller. A thread's floors list the thread itself first,
 * then its replies, filter them by author, reverse the list for order 2, and only then page it.
 * With two replies and order 2, page one reads reply 2, reply 1, thread. Uploaded pictures are
 * measured with ImageIO, and a file it cannot read is kept with width and height 0.
 */
public class Tab3Api {

	/** A forum handler: a refusal answers {"state":code, key:message}. */
	abstract static class Forum implements BackEnd.Handler {
		final int code;
		final String key;

		Forum(int code, String key) {
			this.code = code;
			this.key = key;
		}

		public Object handle(BackEnd.Req r) throws Exception {
			try {
				return forum(r);
			} catch (BackEnd.Refused e) {
				return new JSONObject().put("state", code).put(key, e.getMessage());
			}
		}

		abstract Object forum(BackEnd.Req r) throws Exception;
	}

	/** A waterfall handler: a refusal answers {"Error":{"ErrorCode":1,"ErrorDetail":message}}. */
	abstract static class Waterfall implements BackEnd.Handler {
		public Object handle(BackEnd.Req r) throws Exception {
			try {
				return waterfall(r);
			} catch (BackEnd.Refused e) {
				return BackEnd.error(1, e.getMessage());
			}
		}

		abstract Object waterfall(BackEnd.Req r) throws Exception;
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static void refuseIf(boolean refused, String message) {
		if (refused)
			throw new BackEnd.Refused(1, message);
	}

	/** The name the forum shows for a user: the filled-in name, else the account name. */
	static String nameOf(JSONObject user) {
		String name = user.optString("name");
		return name.length() > 0 ? name : user.optString("userName");
	}

	/** The pictures uploaded under prefix+0.. or prefix+1.., with their sizes. */
	static JSONArray pictures(BackEnd b, BackEnd.Req r, String prefix) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> f : r.files.entrySet()) {
			if (!f.getKey().startsWith(prefix))
				continue;
			int w = 0, h = 0;
			try {
				java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(b.file(f.getValue())));
				w = img.getWidth();
				h = img.getHeight();
			} catch (Exception e) {
				// not a picture ImageIO reads: stored without a size
			}
			a.put(new JSONObject().put("url", f.getValue()).put("width", w).put("height", h));
		}
		return a;
	}

	/** Only the urls of the pictures, as the thread lists give them. */
	static JSONArray urls(JSONArray img) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; img != null && i < img.length(); i++)
			a.put(new JSONObject().put("url", img.getJSONObject(i).getString("url")));
		return a;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void register(final BackEnd b) {
		registerForum(b);
		registerMagazine(b);
		registerWaterfall(b);
	}

	private void registerForum(final BackEnd b) {
		b.on("/GetTBClassServlet", new Forum(1, "error") {
			Object forum(BackEnd.Req r) throws Exception {
				String today = now("yyyy-MM-dd");
				JSONArray list = new JSONArray();
				for (JSONObject board : b.rows("boards")) {
					int posts = 0, todays = 0;
					for (JSONObject t : b.where("threads", "cid", board.get("tid"))) {
						List<JSONObject> all = new ArrayList<JSONObject>(b.where("replies", "zid", t.get("id")));
						all.add(t);
						for (JSONObject p : all) {
							posts++;
							if (p.optString("shijian").startsWith(today))
								todays++;
						}
					}
					list.put(new JSONObject().put("tid", board.getInt("tid")).put("classname", board.getString("classname"))
							.put("beizhu", board.optString("beizhu")).put("classlogo", board.optString("classlogo"))
							.put("replycount", posts).put("replytodaycount", todays));
				}
				return new JSONObject().put("state", 0).put("tbclasslist", list);
			}
		});
		b.on("/UserCountServlet", new Forum(1, "msg") {
			Object forum(BackEnd.Req r) throws Exception {
				return new JSONObject().put("state", 0).put("msg", "" + b.table("users").length());
			}
		});
		b.on("/GettieziByClass", new Forum(1, "error") {
			Object forum(BackEnd.Req r) throws Exception {
				JSONObject board = b.get("boards", "tid", r.need("tid"));
				JSONArray list = new JSONArray();
				List<JSONObject> threads = BackEnd.sorted(b.where("threads", "cid", board.get("tid")), "id", true, false);
				JSONArray page = BackEnd.page(threads, r.i("pagenumber", 1), r.i("pagesize", 10));
				for (int i = 0; i < page.length(); i++) {
					JSONObject t = page.getJSONObject(i);
					List<JSONObject> replies = BackEnd.sorted(b.where("replies", "zid", t.get("id")), "id", false, false);
					JSONObject last = replies.isEmpty() ? t : replies.get(replies.size() - 1);
					list.put(new JSONObject().put("id", t.getInt("id")).put("uid", t.optInt("uid")).put("cid", t.getInt("cid"))
							.put("zuozhe", t.getString("zuozhe")).put("shijian", t.getString("shijian"))
							.put("newzuozhe", last.getString("zuozhe")).put("newshijian", last.getString("shijian"))
							.put("count", replies.size()).put("title", t.getString("title")).put("img", urls(t.optJSONArray("img"))));
				}
				return new JSONObject().put("state", 0).put("zutielist", list);
			}
		});
		b.on("/GetDigestServlet", new Forum(1, "error") {
			Object forum(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject t : b.where("threads", "cid", r.need("tid")))
					if (t.optInt("isdigest") > 0)
						list.put(new JSONObject().put("id", t.getInt("id")).put("uid", t.optInt("uid")).put("cid", t.getInt("cid"))
								.put("isdigest", t.getInt("isdigest")).put("zuozhe", t.getString("zuozhe"))
								.put("title", t.getString("title")).put("img", urls(t.optJSONArray("img"))));
				return new JSONObject().put("state", 0).put("zutielist", list);
			}
		});
		b.on("/api/ad/ad.aspx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject ad : b.where("adlist", "pos", r.need("id")))
					list.put(new JSONObject().put("picpath", ad.getString("picpath")).put("menuname", ad.optString("menuname")));
				return BackEnd.ok().put("adlist", list);
			}
		});
		b.on("/FatieServlet", new Forum(1, "msg") {
			Object forum(BackEnd.Req r) throws Exception {
				JSONObject board = b.get("boards", "tid", r.need("cid"));
				JSONObject user = b.get("users", "userID", r.need("userid"));
				refuseIf(r.p("title", "").trim().length() == 0, "标题不能为空");
				JSONObject t = new JSONObject().put("cid", board.getInt("tid")).put("uid", user.getInt("userID"))
						.put("zuozhe", nameOf(user)).put("title", r.p("title")).put("body", r.p("body", ""))
						.put("shijian", now("yyyy-MM-dd HH:mm")).put("isdigest", 0).put("img", pictures(b, r, "img"));
				b.insert("threads", "id", t);
				return new JSONObject().put("state", 0).put("msg", "发表成功");
			}
		});
		b.on("/GetTiebaContentByTiezi", new Forum(1, "error") {
			Object forum(BackEnd.Req r) throws Exception {
				JSONObject t = b.get("threads", "id", r.need("tid"));
				List<JSONObject> floors = new ArrayList<JSONObject>();
				floors.add(t);
				floors.addAll(BackEnd.sorted(b.where("replies", "zid", t.get("id")), "id", false, false));
				String author = r.p("zuozhe", "");
				JSONArray list = new JSONArray();
				for (JSONObject f : floors) {
					if (author.length() > 0 && !author.equals(f.optString("zuozhe")))
						continue;
					boolean first = f == t;
					list.put(new JSONObject().put("id", f.getInt("id")).put("cid", t.getInt("cid"))
							.put("zid", first ? 0 : t.getInt("id")).put("parentid", first ? 0 : t.getInt("id"))
							.put("shijian", f.getString("shijian")).put("zuozhe", f.getString("zuozhe"))
							.put("body", f.optString("body")).put("userimg", f.optString("userimg"))
							.put("title", first ? t.getString("title") : "").put("count", floors.size() - 1)
							.put("img", f.has("img") ? f.getJSONArray("img") : new JSONArray()));
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (int i = 0; i < list.length(); i++)
					rows.add(list.getJSONObject(i));
				if ("2".equals(r.p("order")))
					Collections.reverse(rows);
				return new JSONObject().put("state", 0)
						.put("tiezilist", BackEnd.page(rows, r.i("pagenumber", 1), r.i("pagesize", 10)));
			}
		});
		b.on("/ReplyServlet", new Forum(1, "msg") {
			Object forum(BackEnd.Req r) throws Exception {
				JSONObject t = b.get("threads", "id", r.need("zid"));
				JSONObject user = b.get("users", "userID", r.need("userid"));
				refuseIf(r.p("body", "").trim().length() == 0, "回复内容不能为空");
				JSONObject reply = new JSONObject().put("zid", t.getInt("id")).put("cid", t.getInt("cid"))
						.put("uid", user.getInt("userID")).put("zuozhe", nameOf(user)).put("body", r.p("body"))
						.put("userimg", user.optString("headimg")).put("shijian", now("yyyy-MM-dd HH:mm"))
						.put("img", pictures(b, r, "img"));
				b.insert("replies", "id", reply);
				return new JSONObject().put("state", 0).put("msg", "回复成功");
			}
		});
		b.on("/ConnectionServlet", new Forum(-1, "msg") {
			Object forum(BackEnd.Req r) throws Exception {
				String tid = b.get("threads", "id", r.need("tid")).get("id").toString();
				String user = b.get("users", "userID", r.need("userid")).get("userID").toString();
				for (JSONObject f : b.where("forumfavs", "userid", user))
					if (f.optString("tid").equals(tid)) {
						b.delete("forumfavs", "id", f.get("id"));
						return new JSONObject().put("state", 1).put("msg", "已取消收藏");
					}
				b.insert("forumfavs", "id", new JSONObject().put("tid", tid).put("userid", user));
				return new JSONObject().put("state", 2).put("msg", "收藏成功");
			}
		});
	}

	private void registerMagazine(final BackEnd b) {
		b.on("/androidv10/default.aspx?id=64", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject a : BackEnd.sorted(b.where("articles", "lid", r.p("lid", "1")), "id", false, false))
					list.put(new JSONObject().put("id", "" + a.getInt("id")).put("showimage", a.getString("showimage"))
							.put("titlename", a.getString("titlename")).put("sourcename", a.optString("sourcename")));
				return BackEnd.ok().put("artlist", list);
			}
		});
		b.on("/androidv10/default.aspx?id=10", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				Object id = b.get("articles", "id", r.need("contentid")).get("id");
				return BackEnd.ok().put("count", b.where("artcomments", "contentid", id).size());
			}
		});
		b.on("/androidv10/default.aspx?id=8", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String id = b.get("articles", "id", r.need("contentid")).get("id").toString();
				String user = b.get("users", "userID", r.need("userid")).get("userID").toString();
				for (JSONObject like : b.where("artlikes", "contentid", id))
					refuseIf(like.optString("userid").equals(user), "您已经赞过这篇文章了");
				b.insert("artlikes", "id", new JSONObject().put("contentid", id).put("userid", user));
				return BackEnd.ok();
			}
		});
		b.on("/androidv10/default.aspx?id=9", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				List<JSONObject> comments = b.where("artcomments", "contentid", r.need("contentid"));
				for (JSONObject c : BackEnd.sorted(comments, "id", false, false))
					list.put(new JSONObject().put("uid", c.getString("uid")).put("content", c.getString("content"))
							.put("createtime", c.getString("createtime")));
				return BackEnd.ok().put("ItemList", list);
			}
		});
		b.on("/androidv10/default.aspx?id=7", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String id = b.get("articles", "id", r.need("contentid")).get("id").toString();
				String user = b.get("users", "userID", r.need("userid")).get("userID").toString();
				refuseIf(r.p("rcontent", "").trim().length() == 0, "评论内容不能为空");
				b.insert("artcomments", "id", new JSONObject().put("contentid", id).put("uid", user)
						.put("content", r.p("rcontent")).put("createtime", now("yyyy-MM-dd HH:mm")));
				return BackEnd.ok();
			}
		});
		b.on("/api/artshow.aspx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject a = b.get("articles", "id", r.need("id"));
				return "<html><body><h3>" + esc(a.getString("titlename")) + "</h3><p>" + esc(a.optString("sourcename"))
						+ "</p><img src=\"" + a.getString("showimage") + "\" width=\"100%\"/><p>"
						+ esc(a.optString("content")) + "</p></body></html>";
			}
		});
	}

	private void registerWaterfall(final BackEnd b) {
		b.on("/androidv22/GetWaterfallItemList.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject item : b.rows("wfitems"))
					list.put(new JSONObject().put("Id", item.getInt("Id")).put("Name", item.getString("Name")));
				return BackEnd.error(0, "").put("WaterfallItemList", list);
			}
		});
		b.on("/androidv22/GetWaterfallList.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				JSONObject item = b.get("wfitems", "Id", r.need("itemId"));
				List<JSONObject> posts = "推荐".equals(item.getString("Name")) ? b.rows("waterfalls")
						: b.where("waterfalls", "ItemId", item.get("Id"));
				JSONArray page = BackEnd.page(BackEnd.sorted(posts, "Id", true, false), r.i("pageNumber", 1),
						r.i("pageSize", 10));
				JSONArray list = new JSONArray();
				for (int i = 0; i < page.length(); i++) {
					JSONObject p = page.getJSONObject(i);
					list.put(new JSONObject().put("Id", p.getInt("Id")).put("ItemId", p.getInt("ItemId"))
							.put("Title", p.getString("Title")).put("Image", p.getString("Image"))
							.put("Width", p.getInt("Width")).put("Height", p.getInt("Height"))
							.put("LoveNum", p.optInt("LoveNum")).put("CommentNum", b.where("wfcomments", "wfId", p.get("Id")).size()));
				}
				JSONObject ad = b.find("wfads", "ItemId", item.get("Id"));
				return BackEnd.error(0, "").put("WaterfallList", list).put("AdInfo", ad == null ? JSONObject.NULL
						: new JSONObject().put("AdUrl", ad.getString("AdUrl")).put("AdImage", ad.getString("AdImage")));
			}
		});
		b.on("/androidv22/AddWaterfallLove.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				JSONObject p = b.get("waterfalls", "Id", r.need("wfId"));
				p.put("LoveNum", p.optInt("LoveNum") + 1);
				return BackEnd.error(0, "");
			}
		});
		b.on("/androidv22/AddWaterfallComment.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				Object id = b.get("waterfalls", "Id", r.need("wfId")).get("Id");
				String user = b.get("users", "userID", r.need("userId")).get("userID").toString();
				refuseIf(r.p("content", "").trim().length() == 0, "评论内容不能为空");
				b.insert("wfcomments", "id", new JSONObject().put("wfId", id).put("userId", user)
						.put("nickname", r.p("nickname", "")).put("userImage", r.p("userImage", ""))
						.put("content", r.p("content")).put("CreatedTime", now("yyyy-MM-dd HH:mm")));
				return BackEnd.error(0, "");
			}
		});
		b.on("/androidv22/AddWaterfallFavorites.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				String id = b.get("waterfalls", "Id", r.need("wfId")).get("Id").toString();
				String user = b.get("users", "userID", r.need("userId")).get("userID").toString();
				for (JSONObject f : b.where("wffavorites", "userId", user))
					refuseIf(f.optString("wfId").equals(id), "您已经收藏过了");
				b.insert("wffavorites", "id", new JSONObject().put("userId", user).put("wfId", id));
				return BackEnd.error(0, "");
			}
		});
		b.on("/androidv22/AddWaterfall.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				JSONObject item = b.get("wfitems", "Id", r.need("itemId"));
				JSONObject user = b.get("users", "userID", r.need("userId"));
				refuseIf("推荐".equals(item.getString("Name")), "此项目中不可以发帖");
				refuseIf(r.p("title", "").trim().length() == 0, "标题不能为空");
				JSONArray pics = pictures(b, r, "image");
				refuseIf(pics.length() == 0, "至少有添加一张图片");
				JSONObject first = pics.getJSONObject(0);
				JSONObject post = new JSONObject().put("ItemId", item.getInt("Id")).put("UserId", user.getInt("userID"))
						.put("Nickname", r.p("nickname", "")).put("UserImage", r.p("userImage", ""))
						.put("Title", r.p("title")).put("Tag", r.p("tag", "")).put("Content", r.p("content", ""))
						.put("Image", first.getString("url")).put("Images", pics).put("Width", first.getInt("width"))
						.put("Height", first.getInt("height")).put("LoveNum", 0).put("CreatedTime", now("yyyy-MM-dd"));
				b.insert("waterfalls", "Id", post);
				return BackEnd.error(0, "");
			}
		});
		b.on("/androidv22/GetUserWaterfallList.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				return mine(b, r, b.where("waterfalls", "UserId", r.need("userId")));
			}
		});
		b.on("/androidv22/GetWaterfallFavoritesList.ashx", new Waterfall() {
			Object waterfall(BackEnd.Req r) throws Exception {
				List<JSONObject> posts = new ArrayList<JSONObject>();
				for (JSONObject f : b.where("wffavorites", "userId", r.need("userId"))) {
					JSONObject p = b.find("waterfalls", "Id", f.get("wfId"));
					if (p != null)
						posts.add(p);
				}
				return mine(b, r, posts);
			}
		});
		b.on("/api/waterfall.aspx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject p = b.get("waterfalls", "Id", r.need("id"));
				StringBuilder s = new StringBuilder("<html><body><h3>" + esc(p.getString("Title")) + "</h3>");
				JSONArray pics = p.optJSONArray("Images");
				for (int i = 0; pics != null && i < pics.length(); i++)
					s.append("<img src=\"" + pics.getJSONObject(i).getString("url") + "\" width=\"100%\"/>");
				if (pics == null)
					s.append("<img src=\"" + p.getString("Image") + "\" width=\"100%\"/>");
				s.append("<p>" + esc(p.optString("Content")) + "</p><p>赞 " + p.optInt("LoveNum") + "</p>");
				for (JSONObject c : BackEnd.sorted(b.where("wfcomments", "wfId", p.get("Id")), "id", false, false))
					s.append("<p><b>" + esc(c.optString("nickname")) + "</b> " + esc(c.getString("content")) + "</p>");
				return s.append("</body></html>").toString();
			}
		});
	}

	/** My posts or favourites, newest first, paged. */
	static JSONObject mine(BackEnd b, BackEnd.Req r, List<JSONObject> posts) throws JSONException {
		JSONArray page = BackEnd.page(BackEnd.sorted(posts, "Id", true, false), r.i("pageNumber", 1),
				r.i("pageSize", 10));
		JSONArray list = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject p = page.getJSONObject(i);
			list.put(new JSONObject().put("Id", p.getInt("Id")).put("ItemId", p.getInt("ItemId"))
					.put("Title", p.getString("Title")).put("CreatedTime", p.getString("CreatedTime")));
		}
		return BackEnd.error(0, "").put("WaterfallList", list);
	}
}
