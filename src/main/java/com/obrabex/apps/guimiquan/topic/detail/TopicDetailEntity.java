/*
 * Topic detail data: a TopicItemEntity extended with a hot post count, an online count, a member
 * list and a group icon. The package-private constructor builds the base from the given item's id,
 * copies its data with renderData, then stores the extras.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子详情实体类
 *
 */

public class TopicDetailEntity extends TopicItemEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/** 热帖数 **/
	int hotPostNum;
	/** 在线人数 **/
	int onlineNum;
	/** 成员列表 **/
	List<TopicMemberEntity> memberList;
	/** 圈子群组聚合图标 **/
	String topicGroupGatherIcon;
	
	TopicDetailEntity(TopicItemEntity itemEntity, int hotPostNum, int onlineNum, List<TopicMemberEntity> memberList, String topicGroupGatherIcon) {
		super(itemEntity.getId());
		renderData(itemEntity);
		this.hotPostNum = hotPostNum;
		this.onlineNum = onlineNum;
		this.memberList = memberList;
		this.topicGroupGatherIcon = topicGroupGatherIcon;
	}

	public String getTopicGroupGatherIcon() {
		return topicGroupGatherIcon;
	}
}
