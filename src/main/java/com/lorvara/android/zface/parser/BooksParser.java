/*
 * Builds BooksModel items from the datalist array when the base parse reports success, copying id,
 * title, summary, institution id, image and detail links and picture size from each entry.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksParser extends BaseParser{

	@Override
	public Object parser(String result) {
		super.parser(result);
		List<BooksModel> list=new ArrayList<BooksModel>();
		// On any non-success status the caller gets an empty list, never null.
		if(status==SUCCESS_CODE){
			try {
			   JSONArray ja=joObject.getJSONArray("datalist");
			   for(int i=0;i<ja.length();i++){
				   JSONObject temp=ja.getJSONObject(i);
				   BooksModel model=new BooksModel();
				   model.Id=temp.getInt("Id");
				   model.title=temp.getString("Title");
				   model.ContentInfo=temp.getString("ContentInfo");
				   model.Hid=temp.getInt("Hid");
				   model.ImageUrl=temp.getString("ImageUrl");
				   model.DetilUrl=temp.getString("DetilUrl");
				   // Width and height come from the capitalized keys PicWidth and PicHeight and
				   // must be integers or numeric strings, or the loop stops with the models read
				   // so far.
				   model.picWidth=temp.getInt("PicWidth");
				   model.picHeight=temp.getInt("PicHeight");
				   list.add(model);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class BooksModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public int Id;
		public String title;
		public String ContentInfo;//摘要
		public String ImageUrl;
		public String DetilUrl;//资讯地址
		public int Hid;//机构id
		public int picHeight;
		public int picWidth;
    }
}
