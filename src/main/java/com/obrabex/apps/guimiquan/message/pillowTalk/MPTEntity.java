/*
 * Mutable row model for the message list, filled either by copying a LatestMsgEntity or through
 * setters. msg, msgDraft, noReadCount and isTop have no setters, so only the copying constructor
 * can set them. MPTFragment fills title, icon and reminder afterwards from friend, group or user
 * data.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;

/**
 * One conversation of the message list: a friend (type 0), a group (type 1) or a notice row,
 * with what the row shows of its newest message.
 */
public class MPTEntity {
    private String id;
    private int type;
    private String title;
    private String iconUrl;
    private String userId;
    private String userName;
    /**
     * Never copied from a LatestMsgEntity, so it stays 0 unless setUserStatus is called.
     */
    private int userStatus;
    private long dateTime;
    private String msg;
    private String msgDraft;
    private int noReadCount;
    /**
     * Starts true, so a row whose source gives no reminder setting counts as reminding.
     */
    private boolean messageRemind = true;
    private boolean isTop;

    /**
     * Leaves every string null and every number 0, unlike the copying constructor.
     */
    public MPTEntity() {
    }

    /** A row built from the latest message of TalkModel; title and icon are set by the caller. */
    public MPTEntity(LatestMsgEntity latestMsg) {
        this.id = latestMsg.id;
        this.type = latestMsg.type;
        // The title starts as the id, so the row shows some text before a name is looked up; the
        // icon starts empty rather than null.
        this.title = latestMsg.id;
        this.iconUrl = "";
        this.userId = latestMsg.userId;
        this.userName = latestMsg.userName;
        this.dateTime = latestMsg.msgTime;
        this.msg = latestMsg.msg;
        this.msgDraft = latestMsg.msgDraft;
        this.noReadCount = latestMsg.unreadCount;
        this.isTop = latestMsg.isTop;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /** Time of the newest message, in milliseconds. */
    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgDraft() {
        return msgDraft;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public boolean isMessageRemind() {
        return messageRemind;
    }

    public void setMessageRemind(boolean messageRemind) {
        this.messageRemind = messageRemind;
    }

    public boolean isTop() {
        return isTop;
    }
}
