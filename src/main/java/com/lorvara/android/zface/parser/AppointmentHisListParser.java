/*
 * Turns an appointment-history response into a list of AppointmentListModel: the base parse sets
 * status and the JSON object, then each ItemList entry becomes one model.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentHisListParser extends BaseParser{

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<AppointmentListModel> list=new ArrayList<AppointmentListModel>();
		// Any non-success status, including a malformed response, yields an empty list rather than
		// null.
		if(status==SUCCESS_CODE){
			try {
			   // A missing key or wrong type in any entry stops the loop; entries read before it
			   // stay in the list, so a failing third entry returns two models.
			   JSONArray ja=joObject.getJSONArray("ItemList");
			   for(int i=0;i<ja.length();i++){
				   JSONObject temp=ja.getJSONObject(i);
				   AppointmentListModel model=new AppointmentListModel();
				   model.HospitalID=temp.getString("HospitalID");
				   model.showName=temp.getString("showName");
				   model.ItemID=temp.getString("ItemID");
				   model.ItemName=temp.getString("ItemName");
				   model.AppointmentTime=temp.getString("AppointmentTime");
				   model.States=temp.getInt("States");
				   list.add(model);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	 public static class AppointmentListModel implements Serializable {

	        private static final long serialVersionUID = 1L;
	        public String HospitalID;
	        public String showName;
	        public String ItemID;   //预约项目id
	        public String ItemName;  //项目名称
	        public String AppointmentTime;   //预约时间
	        public int States;  //预约是否完成为1,0,还没预约
	    }

}
