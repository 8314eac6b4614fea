/*
 * Holds one friend request for display: the requester's identity, text or a voice-clip path in
 * msg, accept state and display flags. Fields are public and set through the constructor. Equality
 * uses id alone, so two items with the same id match even if other fields differ.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import java.io.Serializable;

public class MFRItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String userId = "";
	public String name = "";
	public String msg = "";
	public String icon = "";
	public int userStatus = 0;
	
	public boolean accepted = false;
	public boolean isBuseness = false;
	public int level = 0;
	public int requestType = 0;
	public long voiceLength = 0L;
	
	public boolean isOnline = false;
	
	public boolean isBlack = false;
	public boolean hasMitangMedal = false;
	
	public MFRItem(String id, String userId, String name, String msg, String icon, boolean accepted, 
			boolean isBuseness, int level, int userStatus, int requestType, long voiceLength, boolean isOnline, boolean isBlack, boolean hasMitangMedal) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.msg = msg;
		this.icon = icon;
		this.accepted = accepted;
		this.isBuseness = isBuseness;
		this.level = level;
		this.userStatus = userStatus;
		this.requestType = requestType;
		this.voiceLength = voiceLength;
		this.isOnline = isOnline;
		this.isBlack = isBlack;
		this.hasMitangMedal = hasMitangMedal;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		
		MFRItem comparedObject = (MFRItem) object;
		// An item with a null id equals only itself, which the identity check above catches.
		if (id != null) {
			return id.equals(comparedObject.id);
		} 
		
		return false;
	}
	
}
