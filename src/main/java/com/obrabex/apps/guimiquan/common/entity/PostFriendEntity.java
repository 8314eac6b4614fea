/*
 * Holds a friend's id, nickname, icon and level as a Serializable value that can only be set
 * through its constructors.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostFriendEntity implements Serializable {
	
	private static final long serialVersionUID = 5791242647259607586L;
	private String id;
	private String nickName;
	private String icon;
	private int level;

	/**
	 * Empty strings and level 0 mean a blank instance never returns null from its getters.
	 */
	public PostFriendEntity() {
		id = "";
		nickName = "";
		icon = "";
		level = 0;
	}
	
	public PostFriendEntity(String id, String nickName, String icon, int level){
		this.id = id;
		this.nickName = nickName;
		this.icon = icon;
		this.level = level;
	}
	
	public String getNickName() {
		return nickName;
	}
	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getIcon() {
		return icon;
	}
}
