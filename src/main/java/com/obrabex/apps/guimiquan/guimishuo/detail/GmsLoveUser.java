package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.List;

/**
 * Holds one user from the love-list response. GmsLoveListLogic.parseUserEntity fills it through
 * the package-private setters, and the adapter and activity read it back for display and for
 * opening the user's zone.
 */
class GmsLoveUser {

	private String userId;
	private String userName;
	private String Icon;
	/**
	 * 0 until set; the adapter treats any negative value as a hidden age and shows fallback text.
	 */
	private int age = 0;
	private String birth;
	/**
	 * Passed to UserLevel to choose the level badge image.
	 */
	private int level = 0;
	private String hometown;
	/**
	 * Passed along with the user id when a row opens that user's zone.
	 */
	private int status = 0;
	private boolean isOnline;
	private boolean isBussiness = false;
	private boolean isSeller = false;
	/**
	 * Null until set. parseUserEntity sets all three label lists, each possibly empty, and
	 * showLabels reads the identity and interest lists without a null check.
	 */
	private List<LabelEntity> identityLabels;
	private List<LabelEntity> interestedLabels;
	private List<LabelEntity> stateLabels;
	
	GmsLoveUser() {}

	String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	String getUserName() {
		return userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	String getIcon() {
		return Icon;
	}

	void setIcon(String icon) {
		Icon = icon;
	}

	int getAge() {
		return age;
	}

	void setAge(int age) {
		this.age = age;
	}

	int getLevel() {
		return level;
	}

	void setLevel(int level) {
		this.level = level;
	}

	String getBirth() {
		return birth;
	}

	void setBirth(String birth) {
		this.birth = birth;
	}

	String getHometown() {
		return hometown;
	}

	void setHometown(String hometown) {
		this.hometown = hometown;
	}

	int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	boolean isOnline() {
		return isOnline;
	}

	void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	void setBussiness(boolean isBussiness) {
		this.isBussiness = isBussiness;
	}

	void setSeller(boolean isSeller) {
		this.isSeller = isSeller;
	}

	List<LabelEntity> getIdentityLabels() {
		return identityLabels;
	}

	void setIdentityLabels(List<LabelEntity> identityLabels) {
		this.identityLabels = identityLabels;
	}

	List<LabelEntity> getInterestedLabels() {
		return interestedLabels;
	}

	void setInterestedLabels(List<LabelEntity> interestedLabels) {
		this.interestedLabels = interestedLabels;
	}

	List<LabelEntity> getStateLabels() {
		return stateLabels;
	}

	void setStateLabels(List<LabelEntity> stateLabels) {
		this.stateLabels = stateLabels;
	}
	
}
