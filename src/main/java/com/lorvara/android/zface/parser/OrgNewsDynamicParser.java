/*
 * Reads a single institution news item (id, title, image, content and creation time) from the root
 * of a response. It returns null when status differs from SUCCESS_CODE, so callers must check for
 * null. A missing key instead yields a partly filled model.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 机构动态详情
 */
public class OrgNewsDynamicParser extends BaseParser
{
	@Override
	public Object parser(String ret)
	{
		super.parser(ret);
		OrgNewsDynamicModel data = new OrgNewsDynamicModel();
		if (status == SUCCESS_CODE)
		{
			try
			{
				data.mid = joObject.getString("mid");
				data.title = joObject.getString("title");
				data.img = joObject.getString("img");
				data.content = joObject.getString("content");
				data.createtime = joObject.getString("createtime");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			data = null;
		}
		return data;
	}

	public static class OrgNewsDynamicModel implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String mid;
		public String title;
		public String img;
		public String content;
		public String createtime;

	}
}
