/*
 * join only opens the group talk page with the group id, so every caller's way into a group goes
 * through this one place.
 */
package com.obrabex.apps.guimiquan.topic.group.join;

import android.app.Activity;

import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;

/**
 * Entering a topic group from a link or a list item: the group talk page syncs the group itself
 * ("正在进入群聊...") and shows it, or tells that the group is gone.
 */
public class TopicGroupJoin {
    public static void join(Activity activity, String groupId) {
        TopicGroupTalkActivity.start(activity, groupId);
    }
}
