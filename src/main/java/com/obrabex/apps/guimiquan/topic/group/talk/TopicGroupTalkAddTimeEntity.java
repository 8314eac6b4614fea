/*
 * Holds the server's reply to a group add-time request: the group id, the seconds added and the
 * new deadline. The deadline is turned from the server's remaining time into an absolute time in
 * epoch seconds.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupTalkAddTimeEntity {
    private String id;
    private long addedTime;
    private long deadLine;
    
    public TopicGroupTalkAddTimeEntity(String id, long addedTime, long deadLine) {
        this.id = id;
        this.addedTime = addedTime;
        this.deadLine = deadLine;
    }
    
    public String getId() {
        return id;
    }
    
    public long getAddedTime() {
        return addedTime;
    }
    
    public long getDeadLine() {
        return deadLine;
    }
    
    public static TopicGroupTalkAddTimeEntity parse(JSONObject json)
            throws JSONException {
        String id = json.getString("id");
        // "time" is a duration in seconds, and getTimeString formats it as one.
        long addedTime = json.getLong("time");
        long leftTime = json.getLong("leftTime");
        // The remaining seconds are added to the current device time in seconds. For example, now
        // = 1,000,000 and leftTime = 3600 give deadLine = 1,003,600. The result depends on the
        // device clock.
        long deadLine = System.currentTimeMillis() / 1000 + leftTime;
        return new TopicGroupTalkAddTimeEntity(id, addedTime, deadLine);
    }
}
