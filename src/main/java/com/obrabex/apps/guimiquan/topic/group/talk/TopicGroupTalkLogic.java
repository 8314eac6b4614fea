/*
 * Group-chat version of AbsTalkLogic. Each resend, audio-record, state-update and clear hook is
 * routed to the group methods of GmqTalkClient or TalkModel. _friend.uid is used as the
 * conversation key. createTliFromTmi turns stored messages into list items. It takes the sender's
 * name, icon and status from the logged-in user, the group's member list and the friend address
 * book. handleIconClicked opens the assistant screen for the assistant ids and a zone page for
 * anyone else.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TopicGroupTalkLogic extends AbsTalkLogic {

    /**
     * May be null. getMemberUser then finds no members, and incoming messages are shown without
     * sender details.
     */
    private TopicGroupMineEntity _groupTalkEntity;
    
    public TopicGroupTalkLogic(
            Activity activity,
            TalkUser logonUser,
            TalkUser friend,
            TopicGroupMineEntity groupTalkEntity,
            LinkedList<TalkListItem> talkList,
            Callback callback) {
        
        super(activity, logonUser, friend, talkList, callback);
        _groupTalkEntity = groupTalkEntity;
    }

    @Override
    protected void retalkText(String accountId, String msgId, String content) {
        // GmqTalkClient takes content before msgId here, the reverse of this method's parameters.
        // The share, gif and business-card hooks use the same order, while the picture and audio
        // hooks pass msgId first.
        GmqTalkClient.instance().retalkGroupText(accountId, content, msgId);
    }

    @Override
    protected void retalkShare(String accountId, String msgId, String content) {
        GmqTalkClient.instance().retalkGroupShare(accountId, content, msgId);
    }

    @Override
    protected void retalkLocalPic(String accountId, String msgId, File file) {
        GmqTalkClient.instance().retalkGroupLocalPic(accountId, msgId, file);
    }

    @Override
    protected void retalkRemotePic(String accountId, String msgId, String remoteUrl) {
        GmqTalkClient.instance().retalkGroupRemotePic(accountId, msgId, remoteUrl);
    }

    @Override
    protected void retalkLocalAudio(String accountId, String msgId, TalkAudioData audioData) {
        GmqTalkClient.instance().retalkGroupLocalAudio(accountId, msgId, audioData);
    }

    @Override
    protected void retalkRemoteAudio(String accountId, String msgId, TalkAudioData audioData) {
        GmqTalkClient.instance().retalkGroupRemoteAudio(accountId, msgId, audioData);
    }

    @Override
    protected void recordAudioPlayedToModel(String accountId, String msgId) {
        TalkModel.instance().recordUploadGroupAudioSucc(accountId, msgId);
    }

    @Override
    protected void updateModelMsgState(String accountId, int msgId) {
        TalkModel.instance().updateGroupMsgState(accountId, msgId);
    }

    @Override
    protected void clearModelMsg(String accountId) {
        TalkModel.instance().clearGroupMsg(accountId);
    }

    public List<TalkMsgItem> getMsgList(long currentMs, int n) {
        // currentMs and n go straight to TalkModel. This method only fixes the group key.
        return TalkModel.instance().getGroupMsgList(_friend.uid, currentMs, n);
    }

    @Override
    protected TalkListItem createTliFromTmi(TalkMsgItem tmi) {
        TalkListItem ret = null;
        int type = tmi.msgType;
        // Type 8 messages become plain items with no sender info, whoever sent them.
        if(type == 8) {
            ret = new TalkListItem(tmi);
            return ret;
        }
        String iconUrl = "";
        String name = "";
        int status = 0;
        
        if(tmi.fromUid.equals(GmqConst.GMQ_LOCAL_MGR_ID)) {
            ret = new TalkListItem(tmi);
        } else if(tmi.fromUid.equals(_logonUser.uid)) {
            iconUrl = _logonUser.icon;
            name = _logonUser.name;
            if(null == name || name.length() <= 0) {
                TopicGroupMemberEntity memberEntity = getMemberUser(tmi.fromUid);
                if(null != memberEntity) {
                    name = memberEntity.getName();
                }
            }
            ret = new TalkListItem(1, iconUrl, name, status, tmi);
        } else if(tmi.toUid.equals(_friend.uid)) {
            TopicGroupMemberEntity memberEntity = getMemberUser(tmi.fromUid);
            if(null != memberEntity) {
                MineFriendModel model = MineFriendModel.instance();
                AddressBookData friendInfo = null;
                if(model.isFriend(tmi.fromUid)) {
                    friendInfo = model.getFriendInfo(tmi.fromUid);
                }
                String msgName = friendInfo != null? friendInfo.getName() : memberEntity.getName();
                String msgIcon = memberEntity.getAvatar();
                int userStaus = memberEntity.getStatus();
                status = userStaus;
                iconUrl = msgIcon;
                name = msgName;
            }
            ret = new TalkListItem(0, iconUrl, name, status, tmi);
        } else {
            ret = null;
        }
        return ret;
    }
    /**
     * Linear scan by id through the group's member list. It returns null when there is no group
     * entity or no match, and expects the list and every member id to be non-null.
     */
    private TopicGroupMemberEntity getMemberUser(final String fromUid) {
        if(null == _groupTalkEntity) {
            return null;
        }
        List<TopicGroupMemberEntity> memberList = _groupTalkEntity.getTopicGroupEntity().getMemberList();
        for(TopicGroupMemberEntity item : memberList) {
            if(item.getId().equals(fromUid)) {
                return item;
            }
        }
        return null;
    }
    @Override
    protected void retalkGif(String accountId, String msgId, String content) {
        GmqTalkClient.instance().retalkGroupGif(accountId, content, msgId);
    }

    @Override
    protected void retalkBCard(String accountId, String msgId, String content) {
        GmqTalkClient.instance().retalkGroupBCard(accountId, content, msgId);
    }

    /**
     * userId must be non-null, since equals is called on it. Every other user opens the zone page
     * with the fixed value 0 and the given status.
     */
    public void handleIconClicked(String userId, int staus) {
        Intent intent = new Intent();
        if (userId.equals(GmqConst.GMQ_ASSISTANT_ID)
                || userId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
            intent.setClass(_activity, AssistantIndexActivity.class);
            _activity.startActivity(intent);
        } else {
            ZoneActivity.startActivityToZoneMain(_activity, userId, 0, staus);
        }
    }
}
