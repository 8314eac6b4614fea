/*
 * Holds the header row above the latest replies: a settable reply total and a flag for the
 * no-reply hint, which start at 0 and false until a caller sets them.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity;

/**
 * 最新回复的标题项：回复总数，以及是否显示“暂无回复”
 */
public class HeartReplyLatestItemEntity implements IHeartReplyItemEntity {

	private int replyNum = 0;
	private boolean isShowNoReply = false;

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public boolean isShowNoReply() {
		return isShowNoReply;
	}

	public void setIsShowNoReply(boolean isShowNoReply) {
		this.isShowNoReply = isShowNoReply;
	}
}
