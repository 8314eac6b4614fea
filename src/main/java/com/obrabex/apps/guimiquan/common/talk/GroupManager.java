/*
 * Handles group and topic-group chat on top of AbsClientManager, storing group messages, states
 * and upload results through TalkModel's group methods. Incoming group broadcasts (message type 8)
 * are parsed in doActionBeforeWriteToMole. That method updates topic-group codes, deadlines,
 * announcements and member lists and picks the boolean result, passing unrecognised types and
 * other messages to the superclass. getTalkRecvLatestMsg and getLatestFriendMsg build the
 * conversation-list entry keyed by the group id in toUid, with the unread count and preview text
 * depending on the broadcast type. Latest entries are tagged with type 1, and TalkModel's
 * talking-friend id is compared with the group id to tell whether the group is open.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkUseInfoData;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

class GroupManager extends AbsClientManager{
    
    /**
     * Per-user habit store, fetched once in the constructor; it records which topic-group
     * time-extension notices have already produced a true result.
     */
    private TalkUserHabitModel talkUserHabitModel = null;
    
    public GroupManager(Context context, String uid, Callback callback) {
        super(context, uid, callback);
        talkUserHabitModel = TalkUserHabitModel.getInstance(context, uid);
    }

    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateGroupMsgState(msgId, msgState);
    }

    @Override
    protected void writeTalkMessageItem(TalkMsgItem talkItem) {
        TalkModel.instance().addGroupMsg(talkItem);
    }
    
    @Override
    protected LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem talkItem, String originMsg, int msgCnt) {
        // Unread count rule: every non-broadcast message adds one, a broadcast adds one only for
        // broadcast types 4 and 5, and anything sent by the logged-in user resets the count to 0.
        // For example, msgCnt 3 plus a text from another member gives 4, a type-1 broadcast keeps
        // 3, and the user's own message gives 0.
        if (talkItem.msgType != 8) {
            msgCnt ++;
        }
        else {
            // A broadcast payload that cannot be parsed returns null and leaves the count
            // unchanged.
            TalkGroupBroadcastData groupBroadcastData = TalkGroupBroadcastData.create(talkItem.msg);
            if (groupBroadcastData != null) {
                if (4 == groupBroadcastData.getType()
                        || 5 == groupBroadcastData.getType()) {
                    msgCnt ++;
                }
            }            
        }
        if (talkItem.fromUid.equals(getUid())) {
            msgCnt = 0;
        }
        
        // For group messages the conversation key is the group id carried in toUid, not the
        // sender.
        String friendUid = talkItem.toUid;
        LatestMsgEntity latestMsgEntity = new LatestMsgEntity(friendUid, originMsg, talkItem.sendTime, msgCnt, talkItem.msgType, talkItem.msgId, 0);
        
        // A saved draft for this group, if there is one, is attached to the list entry.
        String lastDraft = getLastDraft(friendUid);
        if (null != lastDraft) {
            latestMsgEntity.msgDraft = lastDraft;
        }
        
        latestMsgEntity.userId = talkItem.fromUid;
        // Topic-group join notices of type 10 clear userId, so the entry carries no sender id.
        if (talkItem.msgType == 10 
                && TalkUseInfoData.isTopicGroupJoinUseInfo(talkItem.msg)) {
            latestMsgEntity.userId = "";
        }

        return latestMsgEntity;
    }
    
    @Override
    protected boolean doActionBeforeWriteToMole(TalkMsgItem talkItem) {
        // f is the returned result; the do/while(false) block lets each branch break straight to
        // the return.
        boolean f = false;
        do {
            if (talkItem.msgType == 8) {
                TalkGroupBroadcastData broadcastData = TalkGroupBroadcastData.create(talkItem.msg);
                // A broadcast payload that cannot be parsed is logged and returns true without
                // reaching the superclass.
                if (null == broadcastData) {
                    SwitchLogger.e("GroupMannager", "doActionBeforeWriteToMole with group broadcast data null");
                    f = true;
                    break;
                }
                // 未处理的广播类型交给父类处理
                boolean isHandled = true;

                // Broadcasts are addressed to the group, so toUid holds the group id.
                String groupId = talkItem.toUid;
                switch (broadcastData.getType()) {
                // Types 1 and 2 act only when the logged-in user is the passive party; for anyone
                // else the result is false and the superclass is skipped, because isHandled stays
                // true.
                case 1: 
                    // 被操作的是本人时，标记为不在群内
                    if (!broadcastData.getPassiveId().equals(getUid())) {
                        // 被操作的不是本人
                        f = false;
                        break;
                    }
                    // setTopicGroupCode does nothing when the user has no joined entry for this
                    // group.
                    setTopicGroupCode(groupId, TopicGroupMineEntity.CODE_NOT_IN_GROUP, _context.getString(R.string.topic_group_not_in_group)); 
                    f = true;
                    break;
                case 2:
                    // 被操作的是本人时，标记为被拉黑
                    if (!broadcastData.getPassiveId().equals(getUid())){
                        // 被通知的不是本人
                        f = false;
                        break;
                    }

                    setTopicGroupCode(groupId, TopicGroupMineEntity.CODE_USER_BLACKD, _context.getString(R.string.topic_group_blacked));
                    f = true;
                    break;
                case 9:
                    // 粉丝群倒计时增加群主通知
                    TopicGroupMineEntity topicGroupMine = TopicGroupMineModel.getInstance().getEntityById(groupId);
                    if (null == topicGroupMine){
                        // 没有加入，不用关心后台推送信息
                        f = true;
                        break;
                    }
                    
                    TopicGroupEntity topicGroupEntity = topicGroupMine.getTopicGroupEntity();
                    if (topicGroupEntity != null){
                        // The deadline is set to the current epoch seconds plus getLeftTime; for
                        // example, a current time of 1000 s and 600 s left gives 1600.
                        topicGroupEntity.setDeadline(System.currentTimeMillis()/1000L + broadcastData.getLeftTime());
                    }
                    
                    // The flag is keyed by group and passive id, so a given time-extension notice
                    // returns true only the first time it arrives and false on repeats.
                    if (false == talkUserHabitModel.getTopicGroupAddTimeFlag(groupId, broadcastData.getPassiveId())) {
                        talkUserHabitModel.setTopicGroupAddTimeFlag(groupId, broadcastData.getPassiveId());
                        f = true;
                    }
                    else {
                        // 本次登录期间显示过了，不要求显示
                        f = false;
                    }
                    break;
                case 10:
                    // 粉丝群管理员删除了该群
                    setTopicGroupCode(groupId, TopicGroupMineEntity.CODE_ARTIFICIAL_DELETED, broadcastData.getContent());
                    f = true;
                    break;
                // Deletion (10) and timeout (11) store the broadcast's own content text as the
                // group message, not a local string.
                case 11:
                    // 粉丝群倒计时到了，群解散
                    setTopicGroupCode(groupId, TopicGroupMineEntity.CODE_TIME_OUT, broadcastData.getContent());
                    f = true;
                    break;
                default:
                    // while(true) with a break at its end runs exactly once; it only gives the
                    // open-group check a block to break out of, skipping the type-specific work
                    // below.
                    while (true) {
                        String groupOpenUid = TalkModel.instance().getTalkingFriendId();
                        // When this group is the open conversation, every remaining broadcast type
                        // returns true and counts as handled, including types the inner switch
                        // would not recognise.
                        if (null != groupOpenUid && groupOpenUid.equals(groupId)) {
                            // 当前群消息处于打开状态
                            f = true;
                            break;
                        }
                        
                        switch (broadcastData.getType()) {
                        // Type 8 has no break and falls through into type 3. When the logged-in
                        // user is the one who joined, the content is replaced with a welcome text
                        // and the message is re-serialised, then the type-3 steps also run.
                        case 8 : 
                            // 通知刷新群人数
                            if (broadcastData.getPassiveId().equals(getUid())) {
                                broadcastData.setContent("欢迎加入本群，赶紧跟蜜蜜们打个招呼吧(⊙o⊙)");
                                // talkItem.msg is rewritten so the stored message carries the new
                                // content.
                                talkItem.msg = broadcastData.getTalkMsg();
                            }
                        case 3:
                            // 本人则显示公告，否则刷新群信息
                            if (broadcastData.getPassiveId().equals(getUid())) {
                                // The joined user gets the delayed flower and announcement flags
                                // for this group; other members only trigger a network refresh of
                                // the cached group info.
                                TalkUserHabitModel.getInstance(_context, getUid()).setDelayGroupFlowerShow(groupId, true);
                                TalkUserHabitModel.getInstance(_context, getUid()).setGroupAnnounceShow(groupId, true);
                            }
                            else {
                                MineGroupEntity infoEntity = MineGroupModel.getInstance(_context).getGroupInfo(groupId);
                                if (null != infoEntity) {
                                    infoEntity.getGroupInfoFromNetWork(_context, null);
                                }
                            }
                            f = true;
                            break;
                        case 7 : 
                            // Removing the group wipes its conversation and local group entry and
                            // returns false.
                            TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
                            MineGroupModel.getInstance(_context).removeGroupEntity(groupId);
                            f = false;
                            break;
                        case 4 : //修改群公告
                            // The cached announcement is updated in place only when group info
                            // exists, but the announcement-show flag is set either way.
                            MineGroupEntity entity = MineGroupModel.getInstance(_context).getGroupInfo(groupId);
                            if (null != entity) {
                                GroupInfo info = entity.getGroupInfo();
                                if (info != null) {
                                    info.setGroupAnnouncement(broadcastData.getAnnouncement());
                                }
                            }
                            TalkUserHabitModel.getInstance(_context, getUid()).setGroupAnnounceShow(groupId, true);
                            f = true;
                            break;
                        default:
                            // Unrecognised types clear isHandled so that control reaches the
                            // superclass call after the switch.
                            isHandled = false;
                            break;
                        }
                        break;
                    }
                    break;
                }
                // Handled broadcasts return f directly; only isHandled false reaches
                // super.doActionBeforeWriteToMole.
                if (isHandled) {
                    break;
                }
            }
            else if (talkItem.msgType == 10) {
                // Type 10 messages add the member to the cached topic group and then still go to
                // the superclass.
                addTopicGroupMember(talkItem);
            }
            f = super.doActionBeforeWriteToMole(talkItem);
        } while (false);
        
        return f;
    }
    
    /**
     * Appends the user described in the message JSON to the cached member list of a joined topic
     * group, without looking for an existing member with the same id.
     */
    private void addTopicGroupMember(TalkMsgItem talkItem) {
        TopicGroupMineEntity topicGroupMine = TopicGroupMineModel.getInstance().getEntityById(talkItem.toUid);
        if (null == topicGroupMine){
            // 没有加入，不用关心后台推送信息
            return;
        }
        
        TopicGroupEntity topicGroupEntity = topicGroupMine.getTopicGroupEntity();
        if (null == topicGroupEntity) {
            // 出错
            return;
        }

        List<TopicGroupMemberEntity> memberList = topicGroupEntity.getMemberList();
        // A null member list or unparsable JSON leaves the group unchanged.
        TalkUseInfoData talkUseInfoData = TalkUseInfoData.createFromJson(talkItem.msg);
        if (null != memberList && null != talkUseInfoData) {
            TopicGroupMemberEntity addEntity = new TopicGroupMemberEntity(talkUseInfoData.getUserId(), talkUseInfoData.getName(), talkUseInfoData.getIcon(), talkUseInfoData.getStatus());
            memberList.add(addEntity);
            topicGroupEntity.setMemberList(memberList);
        }
    }
    
    /**
     * Stores a status code and message on the joined topic group, and does nothing if
     * TopicGroupMineModel has no entry for the id.
     */
    private void setTopicGroupCode(String topicGroupId, int code, String msg) {
        TopicGroupMineEntity topicGroupEntity = TopicGroupMineModel.getInstance().getEntityById(topicGroupId); 
        if (null != topicGroupEntity) {
            topicGroupEntity.setCode(code);
            topicGroupEntity.setMsg(msg);
        }
    }
           
    /**
     * Writes a broadcast this user sent into local group storage, using the same msgId that was
     * used for sending.
     */
    public void talkGroupBroadCast(String toUid, String msgId, String data) {
        TalkMsgItem talkMsgItem = new TalkMsgItem(msgId, getUid(), toUid, data, 0, 8);
        writeTalkMessageItem(talkMsgItem);
    }
    
    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity entity) {
        // Group entries are tagged with type 1; TalkManager tags one-to-one entries with 0.
        entity.type = 1;
        TalkModel.instance().setLatestMsg(entity); 
        
    }

    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity entity,
            boolean isNeedPlus) {
        entity.type = 1;
        TalkModel.instance().addLatestMsg(entity, isNeedPlus);
    }

    @Override
    protected String getLatestFriendMsg(TalkMsgItem talkItem) {
        // Preview text: a type-4 broadcast with a non-empty announcement shows a prefix plus the
        // announcement, and other parsable broadcasts with content show that content. Everything
        // else, including broadcasts with null content, falls back to the superclass.
        String msg = null;
               
        if (talkItem.msgType == 8) {
            TalkGroupBroadcastData broadcastData = TalkGroupBroadcastData.create(talkItem.msg);
            if (broadcastData != null && broadcastData.getContent() != null) {
                if (4 == broadcastData.getType()
                        && broadcastData.getAnnouncement() != null
                        && broadcastData.getAnnouncement().length() > 0) {
                    msg = "[新公告] " + broadcastData.getAnnouncement();
                }
                else {
                    msg = broadcastData.getContent();
                }
            }
        }
        
        if (msg == null) {
            msg = super.getLatestFriendMsg(talkItem);
        }
        return msg;
    }    
    
    @Override
    protected void recordUploadPicSucc(String msgId, String data) {
        TalkModel.instance().recordUploadGroupPicSucc(msgId, data);
    }
    
    @Override
    protected void recordUploadAudioSucc(String msgId, String data) {
        TalkModel.instance().recordUploadGroupAudioSucc(msgId, data);
    }

    @Override
    protected void addTipIfNeed(TalkMsgItem talkItem) {
        // Only message types 0 and 4 can produce a tip, which is keyed by the group id and given
        // the time createTime + 1.
        if (talkItem.msgType != 0 && 4 != talkItem.msgType) {
            return;
        }

        addTipIfNeed(talkItem.msg, talkItem.toUid, talkItem.createTime + 1);
    }

}
