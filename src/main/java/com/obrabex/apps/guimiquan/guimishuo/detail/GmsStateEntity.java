/*
 * Holds a set of relationship and moderation flags plus an int punishState as a serializable value
 * object. Every field is set by the seven-argument constructor, and only hasFocused can change
 * afterwards, through its setter.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import java.io.Serializable;

public class GmsStateEntity implements Serializable{

	private static final long serialVersionUID = 1L;

    //被评论的帖子作者，是否为评论者的好友
	private boolean friends = false;
	
	//评论者被发贴人加了好友，但好友状态仍在等待被通过
	private boolean reqWait = false;
	private boolean inBlackList = false;
	
	private boolean inOtherBlacklist = false;  //发言者是否同处于评论者的黑名单
	
	private boolean refuseFriend = false;      //发言者是否拒绝加好友
	
	private boolean hasFocused = false;
	
	/**
	 * An int code that is stored and returned unchanged; this class gives its values no meaning.
	 */
	private int punishState = 0;
	
	public void setHasFocused(boolean hasFocused){
		this.hasFocused = hasFocused;
	}
	
	public boolean isHasFocused(){
		return this.hasFocused;
	}
	
	public boolean isInBlackList(){
		return this.inBlackList;
	}
	
	public boolean isInOtherBlacklist(){
		return this.inOtherBlacklist;
	}
	
	public boolean isFriends(){
		return this.friends;
	}
	
	public int getPunishState(){
		return this.punishState;
	}
	
	/**
	 * Private, so instances can only come from the full constructor, which sets every field.
	 */
	private GmsStateEntity(){
		
	}
	
	/**
	 * The argument order differs from the field order: five booleans come first, then punishState,
	 * then hasFocused.
	 */
	public GmsStateEntity(boolean friends, boolean reqWait, boolean inBlackList, boolean inOtherBlacklist, boolean refuseFriend,int punishState, boolean hasFocused){
		this.friends = friends;
		this.reqWait = reqWait;
		this.inBlackList = inBlackList;
		this.inOtherBlacklist = inOtherBlacklist;
		this.refuseFriend = refuseFriend;
		this.punishState = punishState;
		this.hasFocused = hasFocused;
	}
}
