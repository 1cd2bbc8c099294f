/*
 * Turns a JSON response into a list of HotListModel coupons, one per element of its "hotlist"
 * array, and adds a countdown label to each. After the base parse, the method re-reads "status"
 * from joObject and walks the array only when that value equals SUCCESS_CODE. For each entry,
 * validtime is parsed as yyyy/MM/dd HH:mm:ss in the device's default time zone and compared with
 * the current clock to build timeDesc.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动列表实体类
 */
@Deprecated
public class HotListParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		try {
			// Status is read again from the parsed object; a missing key is only printed, and the
			// check below then uses whatever value status already holds.
			status = joObject.getInt("status");
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		// The list is created before the status check, so a failed status returns an empty list
		// rather than null.
		List<HotListModel> list = new ArrayList<HotListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("hotlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					HotListModel model = new HotListModel();
					model.couponid = temp.getInt("couponid");
					model.coupontitle = temp.getString("coupontitle");
					model.couponintro = temp.getString("couponintro");
					model.begintime = temp.getString("begintime");
					model.validtime = temp.getString("validtime");
					model.hname = temp.getString("hname");
					model.hid = temp.getInt("hid");
					model.HospitalIcon=temp.getString("HospitalIcon");
					try {
						DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						// A validtime that does not match the pattern throws here; the empty catch
						// leaves timeDesc at its default "" and the model is still added.
						Date validUntil = format.parse(model.validtime);
						Date curDate = new Date(System.currentTimeMillis());

						// 计算时间差
						long limitMillis = validUntil.getTime();
						long nowMillis = curDate.getTime();
						long secondsLeft = (limitMillis - nowMillis) / 1000;
						
						// Whole days are rounded up by adding one: 90000 seconds left (25 hours)
						// gives 1 + 1 = 2 days, and 3600 seconds left gives 0 + 1 = 1 day.
						int nDay = (int) (secondsLeft / (24 * 60 * 60)) + 1;
						int nHour = (int) ((secondsLeft - nDay * 24 * 60 * 60) / (60 * 60));
						int nMinute = (int) ((secondsLeft - nDay * 24 * 60 * 60 - nHour * 60 * 60) / 60);
						int nSecond = (int) (secondsLeft - nDay * 24 * 60 * 60 - nHour * 60 * 60 - nMinute * 60);

						// Only the day count is shown; zero or negative remaining seconds give the
						// expired label instead.
						model.timeDesc = secondsLeft > 0 ? ("还剩:" + nDay + "天") : "已过期";
					} catch (Exception e) {
					}
					list.add(model);
				}
				// If a later element lacks a required key, the elements already added stay in the
				// list, because the catch falls through to return the same list.
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class HotListModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public int couponid;
		public String coupontitle;
		public String couponintro;
		public String begintime;
		public String validtime;
		public String hname;
		public int hid;
		public String HospitalIcon;
		public String timeDesc="";
	}
}
