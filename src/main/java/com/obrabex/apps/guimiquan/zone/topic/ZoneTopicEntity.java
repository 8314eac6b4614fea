/*
 * Holds a user's created and followed topic lists as public mutable lists, which ZoneTopicModel
 * writes in place and ZoneTopicAdapter reads. isEmpty and singleLListSize summarise the two lists.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ZoneTopicEntity {
    public List<TopicItemEntity> createdTopicList = new ArrayList<TopicItemEntity>();
    public List<TopicItemEntity> focusTopicList = new ArrayList<TopicItemEntity>();
    
    public ZoneTopicEntity() {}
    
    /**
     * Stores the passed lists themselves, not copies.
     */
    public ZoneTopicEntity(List<TopicItemEntity> createdTopicList, List<TopicItemEntity> focusTopicList) {
        this.createdTopicList = createdTopicList;
        this.focusTopicList = focusTopicList;
    }
    
    /**
     * True only when both lists are empty.
     */
    public boolean isEmpty() {
        return createdTopicList.isEmpty() && focusTopicList.isEmpty();
    }
    
    /**
     * Returns the created list's size unless that list is empty, in which case it returns the
     * followed list's size. So 3 created and 5 followed give 3, while 0 created and 5 followed
     * give 5.
     */
    public int singleLListSize() {
        if (createdTopicList.isEmpty()) {
            return focusTopicList.size();
        } else {
            return createdTopicList.size();
        }
    }
}
