/*
 * Mutable counters for a post's views, replies, collects, forwards and likes, plus a hot score and
 * a flag for showing the hot icon. Callers adjust counts locally after user actions through the
 * add and remove methods, or overwrite likes and replies with setters.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostStatusEntity implements Serializable {

	private int viewTimes;//浏览数
	private int replyTimes;//回复数
	private int collectTimes;//收藏数
	private int feedTimes;//转发数
	private int goodTimes;//点赞数
	private int hotScore;
	private boolean showHotIcon;

	public PostStatusEntity() {
		viewTimes = 0;
		replyTimes = 0;
		collectTimes = 0;
		feedTimes = 0;
		goodTimes = 0;
		hotScore = 0;
		showHotIcon =false;
	}

	public PostStatusEntity(int viewTimes,int replyTimes,int collectTimes,int feedTimes,int goodTimes, int hotScore, boolean showHotIcon){
		this.viewTimes = viewTimes;
		this.replyTimes = replyTimes;
		this.collectTimes = collectTimes;
		this.feedTimes = feedTimes;
		this.goodTimes = goodTimes;
		this.hotScore = hotScore;
		this.showHotIcon = showHotIcon;
	}

	/**
	 * Takes a signed delta, so passing -1 undoes one like.
	 */
	public void addGoodTimes(int num) {
		goodTimes += num;
	}

	public void addCollectTimes(){
		collectTimes += 1;
	}
	
	/**
	 * No lower bound, so calling this at 0 gives -1. decreaseReplyNum behaves the same for
	 * replies.
	 */
	public void removeCollectTimes(){
		collectTimes -= 1;
	}
	
	public void addReplies(){
		replyTimes += 1;
	}
	/**
	 * 删除一个回复后,减少回复数
	 */
	public void decreaseReplyNum () {
		replyTimes -= 1;
	}

	public int getViewTimes() {
		return viewTimes;
	}

	public int getReplyTimes() {
		return replyTimes;
	}

	public int getGoodTimes() {
		return goodTimes;
	}

	public void setGoodTimes(int goodTimes) {
		this.goodTimes = goodTimes;
	}

	public void setReplyTimes(int replyTimes) {
		this.replyTimes = replyTimes;
	}

	public int getHotScore() {
		return hotScore;
	}

	public boolean isShowHotIcon() {
		return showHotIcon;
	}

}
