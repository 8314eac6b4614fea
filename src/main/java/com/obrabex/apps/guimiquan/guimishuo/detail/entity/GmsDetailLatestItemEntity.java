/*
 * Mutable item state: an isAsc flag that starts true, a reply count that starts at zero, and an
 * isShowNoReply flag that starts false. Each one changes only through its setter.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

public class GmsDetailLatestItemEntity implements IGmsDetailItemEntity{

	private boolean isAsc = true;
	private int replyNum;
	private boolean isShowNoReply;
	
	public GmsDetailLatestItemEntity(){
		replyNum = 0;
		isShowNoReply = false;
	}

	public boolean isAsc() {
		return isAsc;
	}

	public void setIsAsc(boolean isAsc) {
		this.isAsc = isAsc;
	}

	public int getReplyNum() {
		return replyNum;
	}
	
	public void setReplyNum(int replyNum){
		this.replyNum = replyNum;
	}

	public boolean isShowNoReply() {
		return isShowNoReply;
	}

	public void setIsShowNoReply(boolean isShowNoReply) {
		this.isShowNoReply = isShowNoReply;
	}
}
