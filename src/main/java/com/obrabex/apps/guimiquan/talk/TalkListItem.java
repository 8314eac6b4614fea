/*
 * Holds one row of a chat list: a type code, sender icon, optional shown name, user status, a
 * timestamp and a message. The four-argument constructor hides the name and the five-argument one
 * shows it. The single-argument constructors build a type 2 row carrying only a time, or a type 3
 * row carrying only a message.
 */
package com.obrabex.apps.guimiquan.talk;

import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

public class TalkListItem {
	
	public int type = (-1);
	public String icon = null;
	public String name = "";
	public boolean isNameShow = false;
	public int userStatus = 0;
	public long time = 0;
	public TalkMsgItem tmi = null;
	
	public TalkListItem(
			int type, 
			String iconUrl, 
			String name, 
			boolean isNameShow, 
			int userStatus, 
			TalkMsgItem tmi) {
		this.type = type;
		this.icon = iconUrl;
		this.name = name;
		this.isNameShow = isNameShow;
		this.userStatus = userStatus;
		this.tmi = tmi;
	}
	
	public TalkListItem(int type, String iconUrl, int status, TalkMsgItem tmi) {
		this(type, iconUrl, "", false, status, tmi);
	}
	
	public TalkListItem(int type, String iconUrl, String name, int status, TalkMsgItem tmi) {
		this(type, iconUrl, name, true, status, tmi);
	}
	
	/**
	 * Time-only row: the type is fixed at 2, and icon and message stay null.
	 */
	public TalkListItem(long time) {
		this.type = 2;
		this.time = time;
	}
	
	/**
	 * Message-only row: the type is fixed at 3, with the default empty name and zero status.
	 */
	public TalkListItem(TalkMsgItem tmi) {
		this.type = 3;
		this.tmi = tmi;
	}
	
}
