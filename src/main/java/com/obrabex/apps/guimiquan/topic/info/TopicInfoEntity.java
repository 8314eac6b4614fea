/*
 * Holds one topic's profile as parsed by TopicInfoLogic.parseTopicInfo. It carries the topic item,
 * the signed-in user's own counts in it, topic-wide today and total counts, the friend topics and
 * a QR code URL. TopicInfoHeatView reads the heat counts from it, and the friend list can go to
 * TopicInfoFriendTopicView.renderView. All fields are set once in the constructor, except the
 * friend list, which also has a setter.
 */
package com.obrabex.apps.guimiquan.topic.info;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.io.Serializable;
import java.util.List;

public class TopicInfoEntity implements Serializable {

    private static final long serialVersionUID = 0L;

    private TopicItemEntity mTopicItemEntity;
    /**
     * The four mMineInTopic counts come from counts.user in the response, and stay 0 when that
     * block is absent.
     */
    private int mMineInTopicHeatNum;
    private int mMineInTopicPostNum;
    private int mMineInTopicReplyNum;
    private int mMineInTopicLikeNum;
    /**
     * Today and total counts come from counts.topic. TopicInfoHeatView turns mTodayHeatNum or
     * mTotalHeatNum into a bar level from 0 to 7.
     */
    private int mTodayHeatNum;
    private int mTotalHeatNum;
    private int mTodayFocusNum;
    private int mTodayPostNum;
    private int mTotalFocusNum;
    private int mTotalPostNum;
    /**
     * This is the only field with a setter. If this list is handed to
     * TopicInfoFriendTopicView.renderView, a successful delete there removes the entry from this
     * same list object.
     */
    private List<TopicInfoFriendTopicEntity> mTopicInfoFriendTopicEntityList;
    private String mTopicQRCodeUrl;
    
    /**
     * Ten of the arguments are ints in a fixed order: mine heat, post, reply, like, then today
     * heat, total heat, today focus, today post, total focus, total post. Swapping two of them
     * still compiles, so callers must match this order, as parseTopicInfo does.
     */
    public TopicInfoEntity(TopicItemEntity topicItemEntity, 
            int mineInTopicHeatNum, 
            int mineInTopicPostNum, 
            int mineInTopicReplyNum, 
            int mineInTopicLikeNum, 
            int todayHeatNum, 
            int totalHeatNum, 
            int todayFocusNum, 
            int todayPostNum, 
            int totalFocusNum, 
            int totalPostNum,
            List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList,
            String topicQRCodeUrl) {
        mTopicItemEntity = topicItemEntity;
        mMineInTopicHeatNum = mineInTopicHeatNum;
        mMineInTopicPostNum = mineInTopicPostNum;
        mMineInTopicReplyNum = mineInTopicReplyNum;
        mMineInTopicLikeNum = mineInTopicLikeNum;
        mTodayHeatNum = todayHeatNum;
        mTodayFocusNum = todayFocusNum;
        mTotalHeatNum = totalHeatNum;
        mTodayPostNum = todayPostNum;
        mTotalFocusNum = totalFocusNum;
        mTotalPostNum = totalPostNum;
        mTopicInfoFriendTopicEntityList = topicInfoFriendTopicEntityList;
        mTopicQRCodeUrl = topicQRCodeUrl;
    }

    public TopicItemEntity getTopicItemEntity() {
        return mTopicItemEntity;
    }

    public int getMineInTopicHeatNum() {
        return mMineInTopicHeatNum;
    }

    public int getMineInTopicPostNum() {
        return mMineInTopicPostNum;
    }

    public int getMineInTopicReplyNum() {
        return mMineInTopicReplyNum;
    }

    public int getMineInTopicLikeNum() {
        return mMineInTopicLikeNum;
    }

    public int getTodayHeatNum() {
        return mTodayHeatNum;
    }

    public int getTotalHeatNum() {
        return mTotalHeatNum;
    }

    public int getTodayFocusNum() {
        return mTodayFocusNum;
    }

    public int getTodayPostNum() {
        return mTodayPostNum;
    }

    public int getTotalFocusNum() {
        return mTotalFocusNum;
    }

    public int getTotalPostNum() {
        return mTotalPostNum;
    }
    
    public List<TopicInfoFriendTopicEntity> getTopicInfoFriendTopicEntityList() {
        return mTopicInfoFriendTopicEntityList;
    }

    /**
     * Stores the passed reference itself, so later changes to that list show through the getter.
     */
    public void setTopicInfoFriendTopicEntityList(List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList) {
        this.mTopicInfoFriendTopicEntityList = topicInfoFriendTopicEntityList;
    }

    public String getTopicQRCodeUrl() {
        return mTopicQRCodeUrl;
    }
}
