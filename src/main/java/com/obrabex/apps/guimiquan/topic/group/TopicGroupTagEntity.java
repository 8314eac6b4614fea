/*
 * Immutable tag record; parseList turns a JSON array of objects with "type" and "text" into tags
 * in array order.
 */
package com.obrabex.apps.guimiquan.topic.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A label of a topic group: its type (1 location, 2 identity, 3 age) and text.
 */
public class TopicGroupTagEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String text;

    public TopicGroupTagEntity(int type, String text) {
        // The type is not checked against the known values, so any other number is kept as given.
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Throws JSONException at the first entry that lacks either key, so no list is returned; an
     * empty array gives an empty list.
     */
    public static List<TopicGroupTagEntity> parseList(JSONArray array) throws JSONException {
        List<TopicGroupTagEntity> list = new ArrayList<TopicGroupTagEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            list.add(new TopicGroupTagEntity(obj.getInt("type"), obj.getString("text")));
        }
        return list;
    }
}
