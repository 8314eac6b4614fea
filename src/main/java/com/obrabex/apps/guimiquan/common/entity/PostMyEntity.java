/*
 * Mutable flags for the current viewer's relation to a post: collected, following the author, own
 * post, liked, following the circle, and on the circle owner's blacklist. Only collected, liked
 * and following the author can change after construction. The other three are fixed by the
 * six-argument constructor or are false from the no-argument one.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostMyEntity implements Serializable {
  
	private boolean isCollected;    //是否已收藏
	private boolean isFocused;  //是否已关注作者
	private boolean isOwned;   //是否自己发的
	private boolean isVotedGood;//是否已赞
	private boolean isTopicFocused;//是否关注圈子
	private boolean isInTopicBlackList; //用户是否在圈主黑名单

	
	public PostMyEntity() {
		isCollected = false;
		isFocused = false;
		isOwned = false;
		isVotedGood = false;
		isTopicFocused  = false;
		isInTopicBlackList = false;
	}

	public PostMyEntity(boolean isCollected,boolean isFocused,boolean isOwned,boolean isVotedGood,boolean isTopicFocused, boolean isInTopicBlackList) {
		this.isCollected = isCollected;
		this.isFocused = isFocused;
		this.isOwned = isOwned;
		this.isVotedGood = isVotedGood;
		this.isTopicFocused = isTopicFocused;
		this.isInTopicBlackList = isInTopicBlackList;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	/**
	 * Writes isVotedGood, the flag that isVotedGood() reads.
	 */
	public void setZan(boolean isVotedGood) {
		this.isVotedGood = isVotedGood;
	}
	
	public void setFocused(boolean isFocused) {
		this.isFocused = isFocused;
	}
	
	public boolean isFocused(){
		return isFocused;
	}
	
	public boolean isOwned() {
		return isOwned;
	}
	
	public boolean isCollected() {
		return isCollected;
	}

	public boolean isVotedGood() {
		return isVotedGood;
	}

	public boolean isInTopicBlackList() {
		return isInTopicBlackList;
	}
	
	public boolean isTopicFocused() {
		return isTopicFocused;
	}
}
