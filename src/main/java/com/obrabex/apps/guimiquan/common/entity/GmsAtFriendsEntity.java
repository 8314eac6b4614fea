/*
 * Immutable serializable record of one mentioned user. It holds an id, a display name, a remark
 * and an integer status. The constructor sets all four, and the getters only read them back.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class GmsAtFriendsEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String uid = null;
	private String userName = null;
	private String remark = null;
	private int userStatus;
	
	public GmsAtFriendsEntity(String uid, String userName, String remark, int userStatus){
		this.uid = uid;
		this.userName = userName;
		this.remark = remark;
		this.userStatus = userStatus;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getRemark() {
		return remark;
	}
	
	public int getUserStatus() {
		return userStatus;
	}
	

}
