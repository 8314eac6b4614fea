/*
 * Strategy a group list runs on the tapped group, one overload per entity type, with an optional
 * header title for that list.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.app.Activity;

import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;

public interface GroupActionCommand {

    void excute(Activity activity, MineGroupEntity mineGroupEntity);
    void excute(Activity activity, TopicGroupMineEntity topicGroupMineEntity);
    String getGroupShareTitle();
}
