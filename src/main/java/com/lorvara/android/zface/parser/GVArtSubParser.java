/*
 * Splits the "artlist" array of a successful reply into pages of at most six GVHomeArtModel items,
 * returned as a list of lists. For example, 14 articles give pages of 6, 6 and 2.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GVArtSubParser extends BaseParser{

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<List<GVHomeArtModel>> list=new ArrayList<List<GVHomeArtModel>>();
		List<GVHomeArtModel> listTemp=new ArrayList<GVHomeArtModel>();
		if(status==SUCCESS_CODE){
			try {
				JSONArray ja=joObject.getJSONArray("artlist");
				for(int i=0;i<ja.length();i++){
					JSONObject temp=ja.getJSONObject(i);
					GVHomeArtModel model=new GVHomeArtModel();
					model.id=temp.getString("id");
					model.showimage=temp.getString("showimage");
					model.titlename=temp.getString("titlename");
					model.sourcename=temp.getString("sourcename");
					
					
					// listTemp is replaced as soon as it reaches six, so at this point it always
					// has room and the add always happens.
					if(listTemp.size()<6){
						listTemp.add(model);
					}
					if(listTemp.size()==6){
						list.add(listTemp);
						listTemp=new ArrayList<GVHomeArtModel>();
					}
					
				}
				// Keeps the final short page; with an exact multiple of six, listTemp is empty
				// here and nothing extra is added.
				if(listTemp.size()>0){
					list.add(listTemp);
				}
				
				return list;
			} catch (JSONException e) {
				// On a JSONException the unfinished page is never added, so only complete pages of
				// six come back.
				e.printStackTrace();
			}
		}
		return list;
	}

	
	
	
	public static class GVHomeArtModel implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String id;
		/**
		 * 图片url
		 */
		public String showimage;
		/**
		 * 标题
		 */
		public String titlename;
		/**
		 * 来源
		 */
		public String sourcename;
	}
}
