/*
 * Holds one user's qualification state for posting video and for creating a group: for each, a
 * fetched-yet flag and the level or count limits. Accessors cover the video fields and the group
 * fetched-yet flag.
 */
package com.obrabex.apps.guimiquan.topic.post;

public class QualificationEntity {
	
	//是否视频发帖
	private boolean isFinishGetVideoPost = false;
	/**
	 * No initializer, so it reads false until setIsQulifiedToPostVideo is called.
	 */
	private boolean isQulifiedToPostVideo;
	/**
	 * Defaults to level 2, the same video threshold SendPostLimitation falls back to when the
	 * config fetch fails.
	 */
	private int videoLevelLimit = 2;
	//是否创圈
	private boolean isFinishGetCreateGroupQualification = false;
	private boolean isCreateGroupEnable = true;
	private int createGroupCntLimit = 1;
	/**
	 * Default 4 matches the group-creation fallback level in SendPostLimitation.
	 */
	private int groupLevelLimit = 4;
	
	public boolean isQulifiedToPostVideo() {
		return isQulifiedToPostVideo;
	}
	
	public boolean isFinishGetVideoPost(){
		return isFinishGetVideoPost;
	}
	
	public boolean isFinishGetCreateGroupQualification() {
		return isFinishGetCreateGroupQualification;
	}
	
	public void setIsQulifiedToPostVideo(boolean isQulifiedToPostVideo) {
		this.isQulifiedToPostVideo = isQulifiedToPostVideo;
	}
	
	public void setIsFinishGetVideoPost(boolean isFinishGetVideoPost) {
		this.isFinishGetVideoPost = isFinishGetVideoPost;
	}
	
	public void setVideoLevelLimit(int videoLevelLimit){
		this.videoLevelLimit = videoLevelLimit;
	}
	
}
