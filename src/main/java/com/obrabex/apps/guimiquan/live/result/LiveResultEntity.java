/*
 * Carries the identity and numbers shown on the live-result screen. It is Serializable, so
 * LiveResultActivity.start can put it in an Intent and the activity can read it back.
 * LiveResultPresenter reads it to format counts and choose the action button. After a follow
 * succeeds, the presenter sets the followed flag on it.
 */
package com.obrabex.apps.guimiquan.live.result;

import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;

import java.io.Serializable;

public class LiveResultEntity implements Serializable{

	/**
	 * Explicit version id for Java serialization of this Intent extra.
	 */
	private static final long serialVersionUID = 1L;
	private LiveUserEntity mUserEntity;
	/**
	 * Path of a captured frame. The presenter decodes it once and then deletes the file.
	 */
	private String mBackgroundBitmapPath;
	/**
	 * The presenter multiplies this by 1000 before formatting and compares it with 10 for the save
	 * limit. A negative value shows as a dashed placeholder.
	 */
	private long mDuration;
	private long mAudienceCnt;
	private long mCommentCnt;
	private long mLikeCnt;
	private String mLiveId;
	/**
	 * For the anchor, a nonzero value hides the save button and shows a closed notice instead.
	 */
	private int closeReason;
	/**
	 * Read to choose the viewer's follow button, and set to true after a follow succeeds.
	 */
	private boolean isFollowed;
	private String mCoverUrl;
	
	public void setLiveId(String mLiveId) {
		this.mLiveId = mLiveId;
	}
	public LiveUserEntity getUserEntity() {
		return mUserEntity;
	}
	public void setUserEntity(LiveUserEntity mUserEntity) {
		this.mUserEntity = mUserEntity;
	}
	public String getBackgroundBitmapPath() {
		return mBackgroundBitmapPath;
	}
	public void setBackgroundBitmapPath(String mBackgroundBitmapPath) {
		this.mBackgroundBitmapPath = mBackgroundBitmapPath;
	}
	public int getCloseReason() {
		return closeReason;
	}
	public void setCloseReason(int closeReason) {
		this.closeReason = closeReason;
	}
	public long getDuration() {
		return mDuration;
	}
	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}
	
	public long getAudienceCnt() {
		return mAudienceCnt;
	}
	public void setAudienceCnt(long mAudienceCnt) {
		this.mAudienceCnt = mAudienceCnt;
	}
	public long getCommentCnt() {
		return mCommentCnt;
	}
	public void setCommentCnt(long mCommentCnt) {
		this.mCommentCnt = mCommentCnt;
	}
	public long getLikeCnt() {
		return mLikeCnt;
	}
	public void setLikeCnt(long mLikeCnt) {
		this.mLikeCnt = mLikeCnt;
	}
	public boolean isFollowed() {
		return isFollowed;
	}
	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}
	public String getCoverUrl() {
		return mCoverUrl;
	}
	public void setCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}
}
