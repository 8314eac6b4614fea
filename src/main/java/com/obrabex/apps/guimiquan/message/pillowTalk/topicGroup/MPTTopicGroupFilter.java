/*
 * Fills topic group conversation rows (MPTEntity) with group details taken from
 * TopicGroupMineModel. constructMPTEntityWithTopicGroupEntity fills a row from the cached group
 * and reports whether the group was found. syncUnKnownTopicGroup fetches all groups and fills the
 * rows that match by id. getUserNameWhenNewMsgFoundInMsgList only resolves the last sender's name.
 * The last sender is found by comparing member ids with lastMsgUserId.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class MPTTopicGroupFilter {
    public interface SyncUnknownListCallback {
        void onSucc(List<MPTEntity> updatedEntityList);
    }

    /**
     * Returns false when the group is not cached or has no group entity, and leaves entity
     * untouched in both cases. Returns true after copying title, cover and alarm setting, even if
     * no member matches lastMsgUserId.
     */
    public static boolean constructMPTEntityWithTopicGroupEntity(MPTEntity entity, 
            String groupId, String lastMsgUserId) {

        TopicGroupMineModel groupModel = TopicGroupMineModel.getInstance();
        TopicGroupMineEntity topicGroupMineEntity = groupModel.getEntityById(groupId);
        SwitchLogger.d("MPTTopicGroupFilter", String.format("constructMPTEntityWithTopicGroupEntity: topicGroupMineEntity:%s", topicGroupMineEntity));
        if (topicGroupMineEntity != null) {
            if (topicGroupMineEntity.getTopicGroupEntity() == null) {
                return false;
            }

            entity.setTitle(topicGroupMineEntity.getTopicGroupEntity().getDescription());
            entity.setIconUrl(topicGroupMineEntity.getTopicGroupEntity().getCover());
            entity.setMessageRemind(topicGroupMineEntity.isNeedAlarm());

            List<TopicGroupMemberEntity> memberList = topicGroupMineEntity.getTopicGroupEntity().getMemberList();
            // On a member match, sets the sender's id and name and also updates the stored
            // latest-message user name; with no match the user fields keep their old values.
            for (TopicGroupMemberEntity member : memberList) {
                if (member.getId().equals(lastMsgUserId)) {
                    entity.setUserId(lastMsgUserId);
                    entity.setUserName(member.getName());
                    TalkModel.instance().updateLatestMsgUserName(entity.getId(), member.getName());
                    break;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Fetches every group, then fills each unknown row whose id matches a fetched group. The
     * callback gets only the rows that were filled. It is not called on error, on an empty fetch
     * or when nothing matches.
     */
    public static void syncUnKnownTopicGroup(final List<MPTEntity> unKnownGroupList, final SyncUnknownListCallback callback) {
        SwitchLogger.d("MPTTopicGroupFilter", String.format("syncUnKnownTopicGroup: "));
        TopicGroupMineModel.getInstance().syncAll(new TopicGroupMineModel.SyncAllCallback() {
            @Override
            public void onSuccess(List<TopicGroupMineEntity> topicGroupMineList) {
                if (topicGroupMineList == null || topicGroupMineList.size() == 0) {
                    return;
                }

                List<MPTEntity> succList = new ArrayList<MPTEntity>();

                // Each unknown row is compared with the fetched groups until the first id match;
                // rows whose match has no group entity stay unfilled.
                for (MPTEntity unKnownEntity : unKnownGroupList) {
                    for (TopicGroupMineEntity mineEntity : topicGroupMineList) {
                        if (!unKnownEntity.getId().equals(mineEntity.getId())) {
                            continue;
                        }

                        if (mineEntity.getTopicGroupEntity() == null) {
                            continue;
                        }

                        unKnownEntity.setIconUrl(mineEntity.getTopicGroupEntity().getCover());
                        unKnownEntity.setTitle(mineEntity.getTopicGroupEntity().getDescription());
                        unKnownEntity.setMessageRemind(mineEntity.isNeedAlarm());

                        succList.add(unKnownEntity);
                        break;
                    }
                }

                if (succList.size() > 0) {
                    callback.onSucc(succList);
                    // The list is cleared after the callback returns, so a callback that keeps the
                    // list must copy it first.
                    succList.clear();
                }
            }

            @Override
            public void onError(int errcode) {
                // do nothing
            }
        });
    }

    /**
     * Sets only the user name, not the user id, and does not touch the stored latest message.
     * Returns false if the group is not cached or no member id equals lastMsgUserId.
     */
    public static boolean getUserNameWhenNewMsgFoundInMsgList(String lastMsgUserId, String groupId, MPTEntity entity) {
        TopicGroupMineModel groupModel = TopicGroupMineModel.getInstance();
        if (groupModel.contain(groupId)) {

            List<TopicGroupMemberEntity> memberList = groupModel.getEntityById(groupId).getTopicGroupEntity().getMemberList();
            for (TopicGroupMemberEntity member : memberList) {
                if (member.getId().equals(lastMsgUserId)) {
                    entity.setUserName(member.getName());
                    return true;
                }
            }

        }
        return false;
    }
}
