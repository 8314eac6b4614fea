/*
 * Unchangeable record of one blacklisted user's id, name and icon URL, all fixed in the
 * constructor. The activity matches entries by this id after a delete, and the row view shows the
 * name and icon.
 */
package com.obrabex.apps.guimiquan.topic.info.blacklist;

import java.io.Serializable;

public class TopicBlackListEntity implements Serializable {

	private static final long serialVersionUID = 0L;
	
	private String mBlackUserId;		//黑名单用户ID
	private String mBlackUserName;		//黑名单用户名字
	private String mBlackUserIcon;		//黑名单用户头像图片

	public TopicBlackListEntity(String blackUserId, String blackUserName, String blackUserIcon) {
		mBlackUserId = blackUserId;
		mBlackUserName = blackUserName;
		mBlackUserIcon = blackUserIcon;
	}

	public String getBlackUserId() {
		return mBlackUserId;
	}

	public String getBlackUserName() {
		return mBlackUserName;
	}

	public String getBlackUserIcon() {
		return mBlackUserIcon;
	}
}
