/*
 * Handles a tap on a topic group conversation row. If the cached group's code is 0, the group chat
 * opens. Otherwise the cached message is shown, the group's messages are deleted and the group is
 * recorded as deleted. The group is then dropped from the cache and the parent's onDeleteSuccess
 * is called.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup;

import android.app.Activity;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTFragment;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.libs.common.ui.Tip;

public class MPTTopicGroupLogic {
    public static void clickTopicGroup(Activity activity, MPTEntity entity, MPTFragment.PillowMsgLongCallback delParentGroupCallback) {

        TopicGroupMineEntity cachedEntity = TopicGroupMineModel.getInstance().getEntityById(entity.getId());
        // Expects the group to be present in TopicGroupMineModel's cache; cachedEntity is used
        // without a null check.
        if (cachedEntity.getCode() == 0) {
            TopicGroupTalkActivity.start(activity, entity.getId());
        }
        else {
            Tip.show(activity, cachedEntity.getMsg());
            // Deleting and recording come before removing the group from the cache and notifying
            // the parent, so the parent sees the final state.
            MPTTopicGroupDeletedGroupModel.deleteTalkMsgFromDb(activity.getApplicationContext(), entity.getId());
            TopicGroupMineModel.getInstance().remove(entity.getId());
            delParentGroupCallback.onDeleteSuccess();
        }
    }
}
