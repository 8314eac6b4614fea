/*
 * Plain data holder for one chat message, matching the columns of group_talk_msg. The exist flag
 * tells whether the fields were filled through init: the no-argument constructor leaves it false,
 * and every other constructor sets it true.
 */
package com.obrabex.apps.guimiquan.talk.model;

public class TalkMsgItem {
	public String msgId = null;
	public String fromUid = null;
	public String toUid = null;

	public String msg = null;
	public int msgState = -1;
	public long sendTime = 0;// msg send/receive time
	public long createTime = 0;//msg create time
	public int msgType = 0;

	public boolean exist = false;
	
	public TalkMsgItem() {
		this.exist = false;
	}

	public TalkMsgItem(String msgId, String fromUid, String toUid, String msg, int msgState, int msgType) {
		long now = System.currentTimeMillis();
		// Both timestamps get the same current time in milliseconds.
		init(msgId, fromUid, toUid, msg, msgState, now, now, msgType);
	}
	
	public TalkMsgItem(String msgId, String fromUid, String toUid,
			String msg, int msgState, long sendTime, int msgType) {
		// The given sendTime is kept, while createTime is the moment of construction.
		init(msgId, fromUid, toUid, msg, msgState, sendTime, System.currentTimeMillis(), msgType);
	}
	
	public TalkMsgItem(String msgId, String fromUid, String toUid,
			String msg, int msgState, long sendTime, long createTime) {
		// This form has no type parameter, so msgType is set to 0.
		init(msgId, fromUid, toUid, msg, msgState, sendTime, createTime, 0);
	}
	
	private void init(String msgId, String fromUid, String toUid, String msg,
			int msgState, long sendTime, long createTime, int msgType) {
		this.msgId = msgId;
		this.fromUid = fromUid;
		this.toUid = toUid;
		this.msg = msg;
		this.msgState = msgState;
		this.sendTime = sendTime;
		this.createTime = createTime;
		this.msgType = msgType;
		
		this.exist = true;
	}
}
