/*
 * Serializable holder for a group member. The four-argument constructor sets only id, icon, name
 * and status, and the other fields stay null or 0 until their setters run.
 */
package com.obrabex.apps.guimiquan.group.info;

import java.io.Serializable;

/**
 * One member of a group: the member list page fills every field, the group info reply only id,
 * icon, name and home status.
 */
public class GroupMember implements Serializable {
	/**
	 * Fixed so that serialized members stay readable as long as the fields keep compatible types.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String icon;
	private String name;
	/**
	 * Has no setter, so only the four-argument constructor sets it.
	 */
	private int status;
	private int age;
	private String keyWord;
	private String location;
	/**
	 * Stored as the raw long; no unit conversion happens here.
	 */
	private long time;

	public GroupMember() {
	}

	public GroupMember(String id, String icon, String name, int status) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** Last time the member spoke, as the server sends it (lastActiveTime). */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
