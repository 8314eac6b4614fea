/*
 * Decides whether a topic group's message should stay silent, based on group membership, the
 * group's alarm flag, the currently open conversation and the box type.
 */
package com.obrabex.apps.guimiquan.common.talk.topicGroup;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;

public class TalkTopicGroupLogic {
	public static boolean isTopicGroupSilent(String groupId, int getBoxType){
		TopicGroupMineModel groupModel = TopicGroupMineModel.getInstance();
		if(!groupModel.contain(groupId)){
			return true;
		}else{
			TopicGroupMineEntity groupEntity = groupModel.getEntityById(groupId);
			if(!groupEntity.isNeedAlarm()){
				return true;
			}
			String talkingGroupId = TalkModel.instance().getTalkingFriendId();
			if(talkingGroupId != null && talkingGroupId.equals(groupEntity.getId())){
				return true;
			}else{
				// Box types 8 and 10 are silent even when the group alarms and is not the open
				// conversation.
				return getBoxType == 8 || getBoxType == 10;
			}
		}
	}
}
