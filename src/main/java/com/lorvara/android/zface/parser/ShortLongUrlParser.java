/*
 * Reads a reply into a title, optional content text and a url, and sets joObject, status (from the
 * state key) and error itself instead of calling the base parser. It returns the model only when
 * status equals SUCCESS_CODE and both title and url are present; otherwise it returns null.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortLongUrlParser extends BaseParser {

	@Override
	public Object parser(String ret) {

		ShortLongUrlModel data = new ShortLongUrlModel();
		try {
			joObject = new JSONObject(ret);
			status = joObject.getInt("state");

			if (status == SUCCESS_CODE) {
				if (joObject.has("error")) {
					error = joObject.getString("error");
				}

				data.title = joObject.getString("title");
				if (joObject.has("Contenttxt")) {

					data.contenttxt = joObject.getString("Contenttxt");
				}

				data.url = joObject.getString("url");

				return data;

			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static class ShortLongUrlModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public String title;

		public String contenttxt;

		public String url;

	}
}
