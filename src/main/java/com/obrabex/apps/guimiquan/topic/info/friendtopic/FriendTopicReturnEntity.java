/*
 * Wraps a list of TopicInfoFriendTopicEntity in a Serializable holder. The list is stored and
 * returned as given. Serializing the holder also requires the list and its elements to be
 * serializable at runtime.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import com.obrabex.apps.guimiquan.topic.info.TopicInfoFriendTopicEntity;

import java.io.Serializable;
import java.util.List;

public class FriendTopicReturnEntity implements Serializable{

    private static final long serialVersionUID = 0L;
    private List<TopicInfoFriendTopicEntity> mTopicInfoFriendTopicEntityList;

    public FriendTopicReturnEntity(List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList) {
        this.mTopicInfoFriendTopicEntityList = topicInfoFriendTopicEntityList;
    }

    public List<TopicInfoFriendTopicEntity> getTopicInfoFriendTopicEntityList() {
        return mTopicInfoFriendTopicEntityList;
    }
}
