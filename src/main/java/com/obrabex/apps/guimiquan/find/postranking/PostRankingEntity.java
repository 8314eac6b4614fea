/*
 * Holds one section of the ranking: a topic and the list of its posts. The list is kept by
 * reference, and the activity edits it in place through getPostList when a post detail screen
 * reports a change or deletion.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.io.Serializable;
import java.util.List;

public class PostRankingEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private TopicItemEntity topicItemEntity;
    private List<PostItemBaseEntity> postList;

    public PostRankingEntity(TopicItemEntity topicItemEntity, List<PostItemBaseEntity> postList) {
        this.topicItemEntity = topicItemEntity;
        this.postList = postList;
    }

    public TopicItemEntity getTopicItemEntity() {
        return topicItemEntity;
    }

    public List<PostItemBaseEntity> getPostList() {
        return postList;
    }
}
