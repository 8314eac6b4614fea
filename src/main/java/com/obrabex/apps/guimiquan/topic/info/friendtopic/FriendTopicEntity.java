/*
 * Wraps a topic with a flag marking it as one of the user's selected profile topics. Both fields
 * can be changed in place, which FriendTopicActivity uses to swap the topic after returning from
 * its detail screen.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.io.Serializable;

public class FriendTopicEntity implements Serializable {

    private static final long serialVersionUID = 0L;

    private TopicItemEntity mTopicItemEntity;    //圈子类
    private boolean mIsFriendTopic;              //是否'个人圈子'圈子

    public FriendTopicEntity(TopicItemEntity topicItemEntity, boolean isFriendTopic) {
        mTopicItemEntity = topicItemEntity;
        mIsFriendTopic = isFriendTopic;
    }

    public TopicItemEntity getTopicItemEntity() {
        return mTopicItemEntity;
    }

    public boolean isFriendTopic() {
        return mIsFriendTopic;
    }

    public void setIsFriendTopic(boolean isFriendTopic) {
        mIsFriendTopic = isFriendTopic;
    }

    public void setTopicItemEntity(TopicItemEntity topicItemEntity) {
        mTopicItemEntity = topicItemEntity;
    }
}
