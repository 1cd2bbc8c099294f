/*
 * Shared first step of the response parsers: parses the text into joObject and sets status and
 * error for subclasses to check.
 */
package com.lorvara.android.zface.parser;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有解析类都继承此类
 * 
 */
public abstract class BaseParser {
	/**
	 * 状态码 0 成功
	 */
	public int status = -1;
	/**
	 * 服务器给出的错误信息
	 */
	public String error = "";

	public JSONObject joObject;
    
	public static int SUCCESS_CODE=0;
	
	public Object parser(String result) {
		try {
			joObject = new JSONObject(result);
			if (joObject.has("status")) {
				status = joObject.getInt("status");
			}
			if(joObject.has("state")){
				// 只校验 state 是否为整数，值不使用
				joObject.getInt("state");
			}
			if (joObject.has("error")) {
				error = joObject.getString("error");
			}
			// An Error object overrides any top-level status with its ErrorCode, so a response
			// with status 0 and ErrorCode 5 ends with status 5.
			if(joObject.has("Error")){
				JSONObject joError=joObject.getJSONObject("Error");
				status=joError.getInt("ErrorCode");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			status = -1;
			error = "服务器返回数据格式出错";
			Log.d("net", "xml parser eror");
		}
		return result;
	}
}
