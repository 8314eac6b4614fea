/*
 * Plain data holder for one entry of the recent-contacts cache. It holds a friend id with the
 * latest message's text, time, state, type and id, plus an unread count, a draft and an
 * announcement.
 */
package com.obrabex.apps.guimiquan.talk.model;

/**
 * 某用户的相关和该用户最近的消息，属于最近联系人cache的一部分
 */
public class TalkLatestFriend {
	public String friendId = null;
	public String msg = null;
	public long msgTime = 0;
	public int unreadCount = 0;
	public int msgState = 0;//该消息的状态，是否读过
	public int msgType = 0;
	public String msgId;// 消息本身的id
	public String msgDraft = "";// 草稿存储
	public int type = 0;
	public String announcement = null;
	
	public TalkLatestFriend() {
		msgId = "";
	}
}
