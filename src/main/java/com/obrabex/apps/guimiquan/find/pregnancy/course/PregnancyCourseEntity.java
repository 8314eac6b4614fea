/*
 * Parses a JSON array of article summaries into entities whose id, title, desc and img fields are
 * read with JsonUtil.getString from the keys of the same names. The entities have no setters, so
 * parseList is the only way to fill them.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.course;

import com.obrabex.apps.guimiquan.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One pregnancy article in a list: id (opens the article detail), title, short description and
 * image, with the keys of the article detail.
 */
public class PregnancyCourseEntity {
    private String id;
    private String title;
    private String desc;
    private String img;

    public static List<PregnancyCourseEntity> parseList(JSONArray array) throws JSONException {
        List<PregnancyCourseEntity> list = new ArrayList<PregnancyCourseEntity>();
        // Stops with a JSONException if any element is not an object, so one bad element fails the
        // whole list rather than being skipped.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PregnancyCourseEntity entity = new PregnancyCourseEntity();
            entity.id = JsonUtil.getString(json, "id");
            entity.title = JsonUtil.getString(json, "title");
            entity.desc = JsonUtil.getString(json, "desc");
            entity.img = JsonUtil.getString(json, "img");
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }
}
