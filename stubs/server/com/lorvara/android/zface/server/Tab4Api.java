/*
 * Back-end stand-in, tab 4 专家 (FmExpertFrgment, FmExpertListSearchFragment, FmExpertDetailFragment,
 * FmDaKaFragment). Tables: experts, hospitals (HospitalName), cases {Id, ExpertId, HospitalId,
 * CaseName, CaseImage, Introduce} (Tab 2's hospital cases too), assessments {id, ExpertId, UserId, Question, ContactTime, Mobile, Picture}.
 * An expert row: {Id, ExpertName, ImageUrl, SkillsDomain, HospitalId, HospitalName, SolutionCount
 * (its cases), Introduce}.
 *   /androidv21/GetExpertList2.ashx   city ("" = all), itemId (-1 = all), pageSize, pageNumber
 *                                     → {status, ExpertList[expert]}
 *   /androidv20/GetExpertList.ashx    keyword (in the name or the skills; "" = all), pageSize,
 *                                     pageNumber → {status, ExpertList[expert]}
 *   /androidv20/GetExpertCaseList.ashx eId → {status, CaseList[{Id, CaseName, CaseImage, Introduce}]}
 *   /androidv20/GetExpertInfo.ashx    eId → {status, ExpertInfo{Id, ExpertName, ImageUrl, SkillsDomain}}
 *   /androidv20/ExpertConsulting.ashx eId, question, contactTime, mobile, qq (user id), picture (file
 *                                     or "") → {status}; refused for an unknown expert, an empty
 *                                     question or a mobile number that is not 11 digits from 1
 */
package com.lorvara.android.zface.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab4Api {

	private JSONObject expert(BackEnd b, JSONObject e) throws Exception {
		JSONObject h = b.find("hospitals", "Id", e.opt("HospitalId"));
		return new JSONObject().put("Id", e.getInt("Id")).put("ExpertName", e.getString("ExpertName"))
				.put("ImageUrl", e.optString("ImageUrl")).put("SkillsDomain", e.optString("SkillsDomain"))
				.put("HospitalId", e.optInt("HospitalId")).put("HospitalName", h == null ? "" : h.optString("ShowName"))
				.put("SolutionCount", b.where("cases", "ExpertId", e.get("Id")).size())
				.put("Introduce", e.optString("Introduce"));
	}

	private Object list(BackEnd b, BackEnd.Req r, List<JSONObject> l) throws Exception {
		JSONArray page = BackEnd.page(l, r.i("pageNumber", 1), r.i("pageSize", 10));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++)
			out.put(expert(b, page.getJSONObject(i)));
		return BackEnd.ok().put("ExpertList", out);
	}

	public void register(final BackEnd b) {
		b.on("/androidv21/GetExpertList2.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String city = r.p("city", "");
				String item = r.p("itemId", "-1");
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject e : b.rows("experts")) {
					JSONArray items = e.optJSONArray("ItemIds");
					boolean hasItem = item.equals("-1");
					for (int i = 0; items != null && i < items.length(); i++)
						hasItem |= items.opt(i).toString().equals(item);
					if (hasItem && (city.length() == 0 || city.equals(e.optString("City"))))
						l.add(e);
				}
				return list(b, r, l);
			}
		});
		b.on("/androidv20/GetExpertList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				String keyword = r.p("keyword", "").trim();
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject e : b.rows("experts"))
					if (e.optString("ExpertName").contains(keyword) || e.optString("SkillsDomain").contains(keyword))
						l.add(e);
				return list(b, r, l);
			}
		});
		b.on("/androidv20/GetExpertCaseList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject e = b.get("experts", "Id", r.need("eId"));
				JSONArray out = new JSONArray();
				for (JSONObject c : b.where("cases", "ExpertId", e.get("Id")))
					out.put(new JSONObject().put("Id", c.getInt("Id")).put("CaseName", c.getString("CaseName"))
							.put("CaseImage", c.optString("CaseImage")).put("Introduce", c.optString("Introduce")));
				return BackEnd.ok().put("CaseList", out);
			}
		});
		b.on("/androidv20/GetExpertInfo.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject e = b.get("experts", "Id", r.need("eId"));
				return BackEnd.ok().put("ExpertInfo", new JSONObject().put("Id", e.getInt("Id"))
						.put("ExpertName", e.getString("ExpertName")).put("ImageUrl", e.optString("ImageUrl"))
						.put("SkillsDomain", e.optString("SkillsDomain")));
			}
		});
		b.on("/androidv20/ExpertConsulting.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				JSONObject e = b.get("experts", "Id", r.need("eId"));
				String question = r.need("question");
				String mobile = r.need("mobile");
				if (!mobile.matches("1\\d{10}"))
					throw new BackEnd.Refused(1, "手机号码不正确");
				String picture = r.files.containsKey("picture") ? r.files.get("picture") : "";
				b.insert("assessments", "id", new JSONObject().put("ExpertId", e.getInt("Id"))
						.put("UserId", r.p("qq", "")).put("Question", question)
						.put("ContactTime", r.p("contactTime", "")).put("Mobile", mobile).put("Picture", picture));
				return BackEnd.ok();
			}
		});
	}
}
