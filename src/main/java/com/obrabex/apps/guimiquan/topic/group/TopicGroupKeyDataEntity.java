/*
 * Holds an id, result code, message and deadline read from a JSON object. parse turns the server's
 * remaining seconds into an absolute deadline in epoch seconds.
 */
package com.obrabex.apps.guimiquan.topic.group;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupKeyDataEntity {
    private String id;
    private int code;
    private String msg;

    private long deadline;

    public TopicGroupKeyDataEntity(String id, int code, String msg, long deadline) {
        this.id = id;
        this.code = code;
        this.msg = msg;
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }

    public static TopicGroupKeyDataEntity parse(JSONObject obj) throws JSONException {
        String id = obj.getString("id");
        int code = obj.getInt("code");
        String msg = obj.getString("msg");
        long leftTime = obj.getLong("leftTime");
        // This is the same conversion as TopicGroupEntity.parse, but leftTime is read as a long:
        // leftTime 600 parsed at clock second 1000000000 gives a deadline of 1000000600.
        return new TopicGroupKeyDataEntity(id, code, msg, leftTime + System.currentTimeMillis()/1000);
    }
}
