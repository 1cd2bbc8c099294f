/*
 * Turns a JSON reply into a list of post entries, each with its attached pictures. After the base
 * parser call it reads the "state" code from joObject. Only when that code equals SUCCESS_CODE
 * does it walk one of three alternative arrays. Each element becomes a DCListDetailSubModel, and
 * its images list gets one PicModel per picture object. Any JSONException is printed and the list
 * built so far is returned, so callers get an empty or partial list rather than an exception.
 */
package com.lorvara.android.zface.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DCListDetailSubParser extends BaseParser {

    @Override
    public Object parser(String ret) {
        super.parser(ret);
        // Created before the try so the method can return it, possibly partly filled, after a
        // caught exception.
        List<DCListDetailSubModel> list = new ArrayList<DCListDetailSubModel>();
        try {
            status = joObject.getInt("state");
            if (status == SUCCESS_CODE) {
                // Starts as an empty array so the loop below runs zero times when none of the keys
                // exists.
                JSONArray ja = new JSONArray();
                // The keys are tried in this order, so when several are present only "zutielist"
                // is read; with none of them the list is empty.
                if (joObject.has("zutielist")) {
                    ja = joObject.getJSONArray("zutielist");
                } else if (joObject.has("tiezilist")) {
                    ja = joObject.getJSONArray("tiezilist");
                } else if (joObject.has("tbclasslist")) {
                    ja = joObject.getJSONArray("tbclasslist");
                }
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject temp = ja.getJSONObject(i);
                    DCListDetailSubModel model = new DCListDetailSubModel();
                    // The opt getters fall back to 0 for numbers and an empty string for text, so
                    // a missing scalar field never aborts the loop.
                    model.id = temp.optInt("id");
                    model.cid = temp.optInt("cid");
                    model.zid = temp.optInt("zid");
                    model.shijian = temp.optString("shijian");
                    model.parentid = temp.optInt("parentid");
                    model.zuozhe = temp.optString("zuozhe");
                    model.body = temp.optString("body");
                    model.userimg = temp.optString("userimg");
                    model.title = temp.optString("title");
                    model.count = temp.optInt("count", 0);

                    // Pictures come from "img", or from "image" when "img" is absent. If neither
                    // holds an array, getJSONArray throws, which ends the whole loop and drops
                    // this entry and every later one.
                    JSONArray jaImg = temp.getJSONArray(temp.has("img") ? "img" : "image");
                    for (int j = 0; j < jaImg.length(); j++) {
                        JSONObject jo = jaImg.getJSONObject(j);
                        PicModel picModel = new PicModel();
                        // Unlike the scalar fields, url, width and height are required; a missing
                        // one throws and the current model is never added.
                        picModel.imgUrl = jo.getString("url");
                        picModel.width = jo.getInt("width");
                        picModel.height = jo.getInt("height");
                        model.images.add(picModel);
                    }
                    list.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static class DCListDetailSubModel implements Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
        /**
         * 所属列表id
         */
        public int cid;
        /**
         * 最后回复者Id
         */
        public int zid;
        /**
         * 时间
         */
        public String shijian;
        /**
         * 父Id,层主
         */
        public int parentid;
        /**
         * 作者
         */
        public String zuozhe;
        /**
         * 帖子正文
         */
        public String body;
        /**
         * 用户头像
         */
        public String userimg;

        public String title;

        public int count;

        /**
         * Initialized here so the parser can append pictures to it directly.
         */
        public List<PicModel> images = new ArrayList<PicModel>();
    }

    public static class PicModel implements Serializable {
        private static final long serialVersionUID = 1L;

        public String imgUrl;

        public int width;

        public int height;
    }
}
