/*
 * Holds one cached group-chat entry: an id, a status code with its message, optional group
 * details, and a flag (default true) for whether to alert when the group lapses. The model parses
 * these from server JSON and keeps them in its list and map. During syncs it changes code, message
 * and details in place. Changing the alert flag makes the model solidify its list.
 */
package com.obrabex.apps.guimiquan.topic.group.mine;

import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupMineEntity implements Serializable {

    /**
     * Values of the reply's "code" field. The model treats only CODE_NORMAL entries as active, and
     * it exempts CODE_TIME_OUT entries from age-based removal.
     */
    public static int CODE_NORMAL = 0;
    public static int CODE_TIME_OUT = 1;
    public static int CODE_ARTIFICIAL_DELETED = 2;
    public static int CODE_NOT_IN_GROUP = 3;
    public static int CODE_USER_BLACKD = 4;


    private static final long serialVersionUID = 1L;
    private String id;

    public TopicGroupMineEntity(String id, int code, String msg, TopicGroupEntity topicGroupEntity) {
        super();
        this.id = id;
        this.code = code;
        this.msg = msg;
        this.topicGroupEntity = topicGroupEntity;
    }

    /**
     * 是否需要提醒群失效
     */
    private boolean isNeedAlarm = true;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    void setTopicGroupEntity(TopicGroupEntity topicGroupEntity) {
        this.topicGroupEntity = topicGroupEntity;
    }

    private int code;

    private String msg;

    private TopicGroupEntity topicGroupEntity;

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isNeedAlarm() {
        return isNeedAlarm;
    }

    /**
     * Asks the model to solidify its list after the change. solify does nothing once cleanUp has
     * run.
     */
    public void setIsNeedAlarm(boolean isNeedAlarm) {
        this.isNeedAlarm = isNeedAlarm;
        TopicGroupMineModel.solify();
    }

    public TopicGroupEntity getTopicGroupEntity() {
        return topicGroupEntity;
    }

    /**
     * "id", "code" and "msg" are required, and a missing one throws JSONException. "info" is
     * optional; without it the details are null, and the model's add then ignores the entry.
     */
    public static TopicGroupMineEntity parse(JSONObject jobj) throws JSONException {
        String id = jobj.getString("id");
        int code = jobj.getInt("code");
        String msg = jobj.getString("msg");

        TopicGroupEntity topicGroupEntity = null;
        if (jobj.has("info")) {
            topicGroupEntity = TopicGroupEntity.parse(jobj.getJSONObject("info"));
        }
        return new TopicGroupMineEntity(id, code, msg, topicGroupEntity);
    }

}
