/*
 * Immutable member record, built either directly or by parseList from a server JSON array, which
 * maps each object's keys onto the four constructor arguments.
 */
package com.obrabex.apps.guimiquan.topic.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One member of a topic group: id, name, avatar and home status. Serializable because
 * TopicGroupEntity holds a list of them and is itself serialized.
 */
public class TopicGroupMemberEntity implements Serializable {

    /**
     * Fixed so that serialized groups keep reading back their members.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String avatar;
    private int status;

    public TopicGroupMemberEntity(String id, String name, String avatar, int status) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Each entry has the keys of a group owner ("userid", "username", "usericon", "homeStatus").
     */
    public static List<TopicGroupMemberEntity> parseList(JSONArray array) throws JSONException {
        List<TopicGroupMemberEntity> list = new ArrayList<TopicGroupMemberEntity>();
        // A missing key or a wrong type throws JSONException out of parseList, so one bad entry
        // fails the whole list instead of being skipped; an empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // org.json's getString turns a JSON number into text, and getInt accepts a number or a
            // numeric string for homeStatus.
            list.add(new TopicGroupMemberEntity(obj.getString("userid"), obj.getString("username"),
                    obj.getString("usericon"), obj.getInt("homeStatus")));
        }
        return list;
    }
}
