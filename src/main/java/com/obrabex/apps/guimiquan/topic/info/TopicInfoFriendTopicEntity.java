/*
 * Holds one friend topic parsed from a friendTopics entry: its id, title and image source, each an
 * empty string when the key was missing, with no setters.
 */
package com.obrabex.apps.guimiquan.topic.info;

import java.io.Serializable;

public class TopicInfoFriendTopicEntity implements Serializable{
    
    private static final long serialVersionUID = 0L;

    private String mTopicId;
    private String mTopicTitle;
    private String mTopicImg;
    
    public TopicInfoFriendTopicEntity(
            String topicId, 
            String topicTitle, 
            String topicImg) {
        mTopicId = topicId;
        mTopicTitle = topicTitle;
        mTopicImg = topicImg;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public String getTopicImg() {
        return mTopicImg;
    }
}
