/*
 * Starts a conversation with whichever target the user picked: a friend, a group or a topic group.
 * Each excute overload first runs an inherited check for that target and returns if it fails;
 * otherwise it opens the matching talk screen and finishes the calling activity.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

public class StartTalkCommand extends ActionCommand {
    
    private static final long serialVersionUID = 1L;

    @Override
    public void excute(Activity activity, AddressBookData friend) {
        // The check receives only the friend's uid. If it fails, no screen is opened and the
        // activity stays open.
        if(!checkUserForTalk(activity, friend.getUid())) {
            return;
        }
        Intent intent = new Intent(activity, TalkActivity.class);
        intent.putExtra("friend_icon", friend.getIconURL());
        intent.putExtra("friend_id", friend.getUid());
        intent.putExtra("friend_name", friend.getName());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public String getTitle() {
        return "发起聊天";
    }

    @Override
    public String getGroupShareTitle() {
    	return "发起聊天";
    }
    
    @Override
    public boolean isGroupEnable() {
        return true;
    }

    @Override
    public void excute(Activity activity, MineGroupEntity group) {
        if (!checkGroupForTalk(activity, group)) {
            return;
        }
        Intent intent = new Intent(activity, GroupTalkActivity.class);
        intent.putExtra("group_id", group.getGroupId());
        activity.startActivity(intent);
        // Unlike the friend path, both group paths set RESULT_OK before finishing, so the caller
        // receives a result telling it a talk was started.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void excute(Activity activity, TopicGroupMineEntity group) {
        // This check uses only the topic group's code. On failure, the tip shows the group's own
        // message rather than fixed text.
        if(!checkTopicGroupForTalk(group.getCode())) {
            Tip.show(activity, group.getMsg());
            return;
        }
        TopicGroupTalkActivity.startAndClearTop(activity, group.getId());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
