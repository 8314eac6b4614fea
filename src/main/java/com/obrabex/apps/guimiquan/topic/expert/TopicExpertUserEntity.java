/*
 * Holds one topic-expert user as filled by TopicExpertLogic.parseEntity and read by its display
 * helpers. It extends BaseItemEntity so it can sit in the item lists that parseMemberList returns;
 * the id passed to the superclass is the same userid later stored in userId. The accessors are
 * package-private, so only code in this package can read or change these fields.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.List;

public class TopicExpertUserEntity extends BaseItemEntity {

	public TopicExpertUserEntity(String id) {
		super(id);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Duplicates the id given to the BaseItemEntity constructor; getName and setTag use this copy
	 * for friend lookups.
	 */
	private String userId;              //用户id
	private String username;            //用户名称
	private String icon;				//用户头像
	private int age;					//年龄
	private String about;				//签名
	private  int  level;				//等级
	/**
	 * TopicExpertLogic.getAddress uses this ahead of hometown when it is non-blank.
	 */
	private String localAddr;			//地址
	private String hometown;
	private boolean isOnline;
	private boolean isOwner;
	/**
	 * Filled from the JSON key "homeStatus".
	 */
	private int status;
	/**
	 * Birth and the three label lists are set only for entities parsed with is_all true; for
	 * ranking entries they stay null.
	 */
	private String birth;
	private boolean isBusiness;
	private boolean isSeller;
	private List<LabelEntity> identityLabels;
	private List<LabelEntity> interestedLabels;
	private List<LabelEntity> stateLabels;

	String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	String getUsername() {
		return username;
	}

	void setUsername(String username) {
		this.username = username;
	}

	String getIcon() {
		return icon;
	}

	void setIcon(String icon) {
		this.icon = icon;
	}

	int getAge() {
		return age;
	}

	void setAge(int age) {
		this.age = age;
	}

	void setAbout(String about) {
		this.about = about;
	}

	int getLevel() {
		return level;
	}

	void setLevel(int level) {
		this.level = level;
	}

	String getLocalAddr() {
		return localAddr;
	}

	void setLocalAddr(String localAddr) {
		this.localAddr = localAddr;
	}

	String getHometown() {
		return hometown;
	}

	void setHometown(String hometown) {
		this.hometown = hometown;
	}

	boolean isOnline() {
		return isOnline;
	}

	void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	boolean isOwner() {
		return isOwner;
	}

	void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	void setBusiness(boolean isBusiness) {
		this.isBusiness = isBusiness;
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

	String getBirth() {
		return birth;
	}

	void setBirth(String birth) {
		this.birth = birth;
	}

}
