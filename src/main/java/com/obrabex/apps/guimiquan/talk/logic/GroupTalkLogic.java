/*
 * Group chat version of the talk logic. Each resend and model hook inherited from AbsTalkLogic
 * goes to the matching group call on the GmqTalkClient or TalkModel singleton. Stored messages
 * become list rows whose sender name and icon come from the member list of the group entity given
 * at construction. createTliFromTmi builds those rows when messages arrive, and refreshMemberData
 * later rewrites received rows in place under the shared list lock. handleIconClicked opens either
 * the assistant screen or the sender's zone.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.group.info.GroupMember;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupTalkLogic extends AbsTalkLogic {
    
    /**
     * Group whose member list backs every sender lookup here; getMemberUser and refreshMemberData
     * dereference it and its group info without null checks, so it must be non-null.
     */
    private MineGroupEntity _groupEntity = null;
    
    public GroupTalkLogic(Activity activity, TalkUser localUser,
            TalkUser chatUser, MineGroupEntity groupEntity,
            LinkedList<TalkListItem> tliList, AbsTalkLogic.Callback callback) {
        super(activity, localUser, chatUser, tliList, callback);
        _groupEntity = groupEntity;
        // Runs once per instance, after _groupEntity is set.
        clearUnreadCount();
    }
    
    @Override
    protected void retalkText(String cookie, String toUid, String content) {
        // The group client call takes the content before the recipient id, the reverse of this
        // method's parameter order; the same swap applies to the share, business card and gif
        // resends.
        GmqTalkClient.instance().retalkGroupText(cookie, content, toUid);
    }
    
    @Override
    protected void retalkShare(String cookie, String toUid, String content) {
        GmqTalkClient.instance().retalkGroupShare(cookie, content, toUid);
    }
    
    @Override
    protected void retalkLocalPic(String cookie, String toUid, File localImg) {
        GmqTalkClient.instance().retalkGroupLocalPic(cookie, toUid, localImg);
    }
    
    @Override
    protected void retalkRemotePic(String cookie, String toUid, String url) {
        GmqTalkClient.instance().retalkGroupRemotePic(cookie, toUid, url);
    }
    
    @Override
    protected void retalkLocalAudio(String cookie, String toUid, TalkAudioData data) {
        GmqTalkClient.instance().retalkGroupLocalAudio(cookie, toUid, data);        
    }
    
    @Override
    protected void retalkRemoteAudio(String cookie, String toUid, TalkAudioData data) {
        GmqTalkClient.instance().retalkGroupRemoteAudio(cookie, toUid, data);
    }
    
    @Override
    protected void retalkBCard(String cookie, String toUid, String uidCard) {
        GmqTalkClient.instance().retalkGroupBCard(cookie, uidCard, toUid);
    }
    
    @Override
    protected void recordAudioPlayedToModel(String filePath, String uid) {
        TalkModel.instance().recordUploadGroupAudioSucc(filePath, uid);
    }

    @Override
    protected void updateModelMsgState(String uid, int msgId) {
        TalkModel.instance().updateGroupMsgState(uid, msgId);
    }

    @Override
    protected void clearModelMsg(String toUid) {
        TalkModel.instance().clearGroupMsg(toUid);
    }

    /**
     * Hands the paging window (position, limit) to the model unchanged for this chat's group uid.
     */
    public List<TalkMsgItem> getMsgList(long position, int limit) {
        return TalkModel.instance().getGroupMsgList(_friend.uid, position, limit);
    }

    /**
     * The branches are tested in order, so message type 8 wins even when the local user sent it.
     * Messages from the local manager id keep only the message. The logged-on user's own messages
     * become type 1 rows. Messages addressed to this chat's uid become type 0 rows with sender
     * data. Anything else returns null. fromUid and toUid must be non-null.
     */
    @Override
    protected TalkListItem createTliFromTmi(TalkMsgItem tmi) {
        TalkListItem result = null;
        
        int type = tmi.msgType;
        AddressBookData friendInfo = null;
        
        if (type == 8) {
            result = new TalkListItem(tmi);
        } else if (tmi.fromUid.equals(GmqConst.GMQ_LOCAL_MGR_ID)) {
            result = new TalkListItem(tmi);
        } else if (tmi.fromUid.equals(_logonUser.uid)) {
            String icon = _logonUser.icon;
            String name = _logonUser.name;
            // With no logged-on name, the name falls back to the member entry; it stays null or
            // empty if the user is not in the member list.
            if (null == name || name.length() <= 0) {
                GroupMember user = getMemberUser(tmi.fromUid);
                if (null != user) {
                    name = user.getName();
                }
            }
            result = new TalkListItem(1, icon, name, 0,
                    tmi);
        } else if (tmi.toUid.equals(_friend.uid)) {
            GroupMember friend = getMemberUser(tmi.fromUid);
            String name = "";
            String icon = "";
            int userType = 0;
            // A sender missing from the member list still gets a row, with empty name and icon and
            // user type 0.
            if (null != friend) {
                MineFriendModel friendModel = MineFriendModel.instance();
                // Friend info is fetched only for confirmed friends, and its name then replaces
                // the member name; icon and status always come from the member entry.
                if (friendModel.isFriend(tmi.fromUid)) {
                    friendInfo = friendModel.getFriendInfo(tmi.fromUid);
                }
                if (null != friendInfo) {
                    name = friendInfo.getName();
                } else {
                    name = friend.getName();
                }
                
                icon = friend.getIcon();
                userType = friend.getStatus();
            }
            
            result = new TalkListItem(0, 
                    icon, name, userType, tmi);
        }
        
        return result;
    }

    /**
     * Linear scan returning the first member with a matching id, or null; each message row costs
     * one pass over the member list.
     */
    private GroupMember getMemberUser(String fromUid) {
        List<GroupMember> members = _groupEntity.getGroupInfo().getGroupMembers();
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId().equals(fromUid)) {
                return member;
            }
        }
        return null;
    }
    
    /**
     * Builds an id-to-member map once, so each row costs one hash lookup instead of a scan; with
     * duplicate ids the later member wins. Only received (type 0) rows are rewritten, and rows
     * whose sender is no longer listed keep their old name and icon.
     */
    public void refreshMemberData() {
        HashMap<String, GroupMember> memberMap = new HashMap<String, GroupMember>();
        List<GroupMember> members = _groupEntity.getGroupInfo().getGroupMembers();
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            memberMap.put(member.getId(), member);
        }
        
        // The rows are changed while holding _tliListLock, so this pass does not interleave with
        // other code that takes the same lock.
        synchronized(_tliListLock) {
            for (int i = 0; i < _tliList.size(); i ++) {
                TalkListItem tli = _tliList.get(i);
                if (tli.type == 0) {
                    GroupMember member = memberMap.get(tli.tmi.fromUid);
                    if (null != member) {
                        tli.name = member.getName();
                        tli.icon = member.getIcon();
                    }
                }
            }
        }
    }

    @Override
    protected void retalkGif(String cookie, String toUid, String path) {
        GmqTalkClient.instance().retalkGroupGif(cookie, path, toUid);
    }
    
    /**
     * Both assistant ids open AssistantIndexActivity. Any other uid opens the zone screen with a
     * fixed 0 and the caller's from value passed through. fromUid must be non-null.
     */
    public void handleIconClicked(String fromUid, int from) {
        Intent intent = new Intent();
        
        String uidKefu = GmqConst.GMQ_ASSISTANT_ID;
        String uidSystem = GmqConst.GMQ_ASSISTANT_USER_ID;
        
        if (fromUid.equals(uidKefu) || fromUid.equals(uidSystem)) {
            intent.setClass(_activity, AssistantIndexActivity.class);
            _activity.startActivity(intent);
        } else {
            ZoneActivity.startActivityToZoneMain(_activity, fromUid, 0, from);
        }
    }
    
}
