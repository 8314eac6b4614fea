/*
 * Bean of one shop background, filled field by field through setters and read through getters.
 * Nothing is set at construction: strings start null, numbers 0 and isNew false, so an entity
 * whose status was never set reads as having no permission yet.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import java.io.Serializable;

/**
 * One zone background of the shop: picture, the level it needs, how it is obtained, the page of
 * its activity, and its status (0 no permission yet, 1 granted). Travels in intents to the detail page.
 */
public class BackgroundItemEntity implements Serializable {
	/**
	 * Fixed so an entity serialized into an intent reads back on the detail page with the same
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String picUrl;
	/**
	 * Plain number with no range check; callers compare it as they need.
	 */
	private int level;
	/**
	 * Stored as given; its codes are not defined in this class.
	 */
	private int obtainWay;
	private String activityUrl;
	private int status;
	/**
	 * The accessors are isNew and setIsNew; callers must use these names.
	 */
	private boolean isNew;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getObtainWay() {
		return obtainWay;
	}
	public void setObtainWay(int obtainWay) {
		this.obtainWay = obtainWay;
	}
	public String getActivityUrl() {
		return activityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
}
