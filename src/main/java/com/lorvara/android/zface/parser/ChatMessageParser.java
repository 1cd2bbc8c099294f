/*
 * Converts a chat-detail response into ChatMessageModel objects, one per ChatDetailList entry,
 * when the base parse reports success. Required keys are read strictly, while the optional ids and
 * prices are defaulted so that absent or null values do not abort the loop. Each parsed model is
 * marked with sendState -100, which sets it apart from the field's initial 0.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser extends BaseParser {

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		if (status == SUCCESS_CODE) {
			try {
				// A JSONException in any entry stops parsing; earlier messages remain in the
				// returned list.
				JSONArray ja = joObject.getJSONArray("ChatDetailList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ChatMessageModel model = new ChatMessageModel();
					model.ChatID = temp.getString("ChatID");
					model.FromPerson = temp.getString("FromPerson");
					model.ChatContent = temp.getString("ChatContent");
					model.Picture = temp.getString("Picture");
					model.ChatRadio = temp.getString("ChatRadio");
					// RadioDuration arrives as a string: empty gives 0, and a value such as "15"
					// gives 15.
					model.RadioDuration = temp.getString("RadioDuration")==null||"".equals(temp.getString("RadioDuration"))?0:Integer.parseInt(temp.getString("RadioDuration"));
					model.ChatTime = temp.getString("ChatTime");
					model.ReadState = temp.getBoolean("ReadState");
					model.ItemID = temp.getString("ItemID");
					model.HaveID = temp.getString("HaveID");
					model.RowNumber = temp.getInt("RowNumber");
					model.ctype = temp.getInt("ctype");
					model.infoTitle = temp.getString("infoTitle");
					// Each optional id keeps its default 0 when the key is absent, JSON null, or
					// an empty string; otherwise getInt also accepts a numeric string such as
					// "42".
					if(!temp.isNull("isPartner"))
					{
						model.isPartner=("".equals(temp.getString("isPartner"))?0:temp.getInt("isPartner"));
					}
					if(!temp.isNull("hospitalIdTj"))
					{
						model.hospitalIdTj=("".equals(temp.getString("hospitalIdTj"))?0:temp.getInt("hospitalIdTj"));
					}
					if(!temp.isNull("hospitalIdSale"))
					{
						model.hospitalIdSale=("".equals(temp.getString("hospitalIdSale"))?0:temp.getInt("hospitalIdSale"));
					}
					if(!temp.isNull("saleitemId"))
					{
						model.saleitemId=("".equals(temp.getString("saleitemId"))?0:temp.getInt("saleitemId"));
					}
					if(!temp.isNull("expertId"))
					{
						model.expertId=("".equals(temp.getString("expertId"))?0:temp.getInt("expertId"));
					}
					// Price fields become an empty string when absent or null, so they are never
					// left null.
					model.currprice= temp.isNull("currprice")?"":temp.getString("currprice");
					model.price=temp.isNull("price")?"":temp.getString("price");
					model.saleprice=temp.isNull("saleprice")?"":temp.getString("saleprice");
					model.sendState=-100;//默认为发送成功的
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Carries one chat message; the int ids default to 0, and sendState starts at 0 until parsing
	 * sets it.
	 */
	public static class ChatMessageModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public String ChatID; // 聊天随机ID
		public String FromPerson; // 发言标识 false为用户自己，true为客服
		public String ChatContent; // 文本消息
		public String Picture; // 图片
		public String ChatRadio; // 语音
		public int RadioDuration; // 语音时间长度
		public String ChatTime; // 消息时间
		public boolean ReadState; // 是否已读
		public String ItemID; // 所聊项目
		public String HaveID; // 与聊天相关的 医院或美品城或口碑id
		public int ctype; //type //0为普通咨询消息，1为询访消息，2为套餐会录入，3开始会诊，4为会诊完成,6医生同意会诊
		public String infoTitle; //标题
		public int RowNumber; //聊天行数
		public int isPartner = 0;//是否为Vip合作机构
		public int hospitalIdTj = 0;//用于套餐消息回复入驻机构
		public int hospitalIdSale = 0;// 用于商品消息回复
		public int saleitemId = 0;//商品id
		public int expertId = 0;// 用于专家消息回复
		public String currprice;//商品显示价格（服务器端取）
		public String price;//商品正常价格
		public String saleprice;//商品售价
		public int sendState = 0;// 信息发送状态

	}
}
