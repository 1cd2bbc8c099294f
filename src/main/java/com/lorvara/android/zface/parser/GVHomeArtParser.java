/*
 * Sorts the "artlist" array of a successful reply into three groups by their keywords value. It
 * keeps at most the first six articles per group and replaces the code in keywords with a display
 * label. Articles with any other keywords value are skipped. When parsing completes, the result
 * always holds exactly three lists, some possibly empty; otherwise, or after a JSONException, the
 * outer list is empty.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GVHomeArtParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<List<GVHomeArtModel>> list = new ArrayList<List<GVHomeArtModel>>();
		List<GVHomeArtModel> list_SH = new ArrayList<GVHomeArtModel>();// keywords:hwsh
		List<GVHomeArtModel> list_LX = new ArrayList<GVHomeArtModel>();// keywords:cglx
		List<GVHomeArtModel> list_YM = new ArrayList<GVHomeArtModel>();// keywords:cgym
		try {
			if (status == SUCCESS_CODE) {
				JSONArray ja = joObject.getJSONArray("artlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					GVHomeArtModel model=new GVHomeArtModel();
					model.keywords=temp.getString("keywords");
					model.showimage=temp.getString("showimage");
					model.showtitle=temp.getString("showtitle");
					model.introduction=temp.getString("introduction");
					model.contentid=temp.getString("contentid");
					
					
					// The six-item cap is checked before the label is written, so a seventh hwsh
					// article, for example, is dropped with its keywords unchanged.
					if(model.keywords.equals("hwsh")){
						if(list_SH.size()<6){
							model.keywords="海外生活";
							list_SH.add(model);
						}
						
					}else if(model.keywords.equals("cglx")){
						if(list_LX.size()<6){
							model.keywords="海外留学";
							list_LX.add(model);
						}
					}else if(model.keywords.equals("cgym")){
						if(list_YM.size()<6){
							model.keywords="海外移民";
							list_YM.add(model);
						}
					}
				}
				// The order of these adds fixes the indexes: 0 is hwsh, 1 is cglx and 2 is cgym.
				list.add(list_SH);
				list.add(list_LX);
				list.add(list_YM);
				
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static class GVHomeArtModel implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 标题关键字
		 */
		public String keywords;
		/**
		 * 图片url
		 */
		public String showimage;
		/**
		 * 显示标题
		 */
		public String showtitle;
		/**
		 * 留言标题介绍
		 */
		public String introduction;
		/**
		 * 内容id
		 */
		public String contentid;
	}

}
