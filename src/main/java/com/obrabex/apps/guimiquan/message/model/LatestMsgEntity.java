/*
 * Mutable, serializable row data whose public fields are read and written directly. The two
 * constructors fill different subsets and leave the rest at the field defaults.
 */
package com.obrabex.apps.guimiquan.message.model;

import java.io.Serializable;

/**
 * One row of the latest-conversation list: the friend or group id, a preview of its newest
 * message, the unread count and the draft. type 0 is a one-to-one talk, 1 a group talk.
 */
public class LatestMsgEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id = null;
	public String msg = null;
	public long msgTime = 0;
	public int unreadCount = 0;
	public int msgType = 0;
	public String msgId = "";
	public int msgState = 0;
	public String msgDraft = "";
	public int type = 0;
	/** Sender of the newest message, for group rows. */
	public String userId = "";
	public String userName = "";
	public boolean isTop = false;

	/**
	 * A row with no message yet, e.g. a group just created; the last argument is the row type.
	 */
	public LatestMsgEntity(String id, String msg, long msgTime, int unreadCount, int type) {
		// Leaves msgType and msgState at 0 and msgId empty.
		this.id = id;
		this.msg = msg;
		this.msgTime = msgTime;
		this.unreadCount = unreadCount;
		this.type = type;
	}

	/**
	 * Leaves type at 0, so a row built here counts as a one-to-one talk unless type is set
	 * afterwards; msgDraft, userId and userName stay empty.
	 */
	public LatestMsgEntity(String id, String msg, long msgTime, int unreadCount, int msgType, String msgId, int msgState) {
		this.id = id;
		this.msg = msg;
		this.msgTime = msgTime;
		this.unreadCount = unreadCount;
		this.msgType = msgType;
		this.msgId = msgId;
		this.msgState = msgState;
	}
}
