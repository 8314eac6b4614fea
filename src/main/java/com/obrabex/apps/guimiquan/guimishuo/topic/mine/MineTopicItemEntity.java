/*
 * Serializable list-row holder pairing a TopicItemEntity with an int count and a vote-refresh
 * flag, so extra per-row state travels with the topic.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.io.Serializable;

public class MineTopicItemEntity implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Not null-checked by the constructor or setter.
     */
    private TopicItemEntity _topicEntity;
    
    private int _count;
    /**
     * Defaults to false until a vote sets it.
     */
    private boolean _isVoteRefresh = false;
    
    public MineTopicItemEntity(TopicItemEntity topicEntity) {
        _topicEntity = topicEntity;
    }
    
    public void setTopicEntity(TopicItemEntity topicEntity) {
        _topicEntity = topicEntity;
    }
    
    public TopicItemEntity getTopicEntity() {
        return _topicEntity;
    }
    
    public void setCount(int count) {
        _count = count;
    }
    
    public int getCount() {
        return _count;
    }
    
    //投票刷新
    public void setVoteRefresh(boolean isVoteRefresh) {
        _isVoteRefresh = isVoteRefresh;
    }
    
    public boolean isVoteRefresh() {
        return _isVoteRefresh;
    }
}
