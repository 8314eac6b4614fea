/*
 * Plain record of one follower of a topic, filled through setters; it does no parsing or checking,
 * and its fields keep their defaults (null, 0, false) until set.
 */
package com.obrabex.apps.guimiquan.topic.focus;

/**
 * A user who follows a topic, as the focus list shows her.
 */
public class TopicFocusData {
	private String uid;
	private String name;
	private String iconUrl;
	private String about;
	private int age;
	private int level;
	private String hometown;
	private boolean isBusiness;
	private int status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setBusiness(boolean isBusiness) {
		this.isBusiness = isBusiness;
	}

	/** The user's home status, passed on when her zone is opened. */
	public int getStatus() {
		return status;
	}

	/**
	 * Stored as given; no status codes are defined or checked in this class.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
