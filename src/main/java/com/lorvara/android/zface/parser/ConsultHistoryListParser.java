/*
 * Parses the consultation history into ConsultHistoryListModel items, one per ConsultList entry,
 * after the base parse reports success. The raw response is logged first, whatever its status.
 * Apart from HospitalId, every key is optional: an absent or null value becomes an empty string, 0
 * or false, so one sparse entry does not end the loop.
 */
package com.lorvara.android.zface.parser;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所有对话的社群列表
 * 
 */
public class ConsultHistoryListParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		Log.d("request","咨询记录:"+result);
		List<ConsultHistoryListModel> list = new ArrayList<ConsultHistoryListModel>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("ConsultList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ConsultHistoryListModel model = new ConsultHistoryListModel();
					// HospitalId is required and numeric; 1024 becomes the string "1024", and a
					// missing value throws, keeping only earlier entries.
					model.hospitalId = temp.getInt("HospitalId") + "";
					model.chatContent = temp.isNull("ChatContent") ? "" : temp
							.getString("ChatContent");
					model.chatPicture = temp.isNull("ChatPicture") ? ""
							: temp.getString("ChatPicture");
					model.chatRadio = temp.isNull("ChatRadio") ? ""
							: temp.getString("ChatRadio");
					model.chatTime = temp.isNull("ChatTime") ? "" : temp
							.getString("ChatTime");
					model.haveId = temp.isNull("HaveId") ? 0 : temp
							.getInt("HaveId");
					model.hospSmallIcon = temp.isNull("HospSmallIcon") ? ""
							: temp.getString("HospSmallIcon");
					model.hospitalName = temp.isNull("HospitalName") ? ""
							: temp.getString("HospitalName");
					// ItemId is read as an int and stored as text, so 7 becomes "7" and null
					// becomes "".
					model.itemId = temp.isNull("ItemId") ? ""
							: temp.getInt("ItemId") + "";
					model.itemName = temp.isNull("ItemName") ? "" : temp
							.getString("ItemName");
					model.readState = temp.isNull("ReadState") ? false : temp
							.getBoolean("ReadState");

					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Both ids are held as strings even though they are read from integer values.
	 */
	public static class ConsultHistoryListModel implements Serializable {

		private static final long serialVersionUID = 1L;

		public String chatContent;
		public String chatPicture;
		public String chatRadio;
		public String chatTime;
		public int haveId;
		public String hospSmallIcon;
		public String hospitalId;
		public String hospitalName;
		public String itemId;
		public String itemName;
		public boolean readState;
	}

}
