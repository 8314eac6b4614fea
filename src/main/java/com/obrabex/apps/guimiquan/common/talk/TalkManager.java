/*
 * Handles one-to-one chat on top of AbsClientManager, routing message storage, state changes and
 * upload results to TalkModel's non-group methods. Conversation-list entries are keyed by the
 * other party and tagged with type 0, and messages from the open conversation short-circuit the
 * pre-write step.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;

//logic control talk client
class TalkManager extends AbsClientManager {
        
    public TalkManager(Context context, String uid, Callback callback) {
        super(context, uid, callback);
    }
    
    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateMsgState(msgId, msgState);
    }
    
    @Override
    protected void writeTalkMessageItem(TalkMsgItem talkItem) {
        TalkModel.instance().addMsg(talkItem);
    }
    
    @Override
    protected boolean doActionBeforeWriteToMole(TalkMsgItem talkItem) {
        // Messages from the friend whose conversation is open return true without calling the
        // superclass, because the || short-circuits.
        boolean isOpenFriendTalkData = false;
        do {
            String uid = TalkModel.instance().getTalkingFriendId();
            if (uid != null && talkItem.fromUid.equals(uid)) {
                isOpenFriendTalkData = true;
                break;
            }
            
            // System messages (type 5) whose data reports isShowWaterFall set a delayed flower
            // flag for the sender.
            if (talkItem.msgType == 5) {
                TalkSystemData talkSystemData = TalkSystemData.create(talkItem.msg);
                if (null != talkSystemData && talkSystemData.isShowWaterFall()) {
                    TalkUserHabitModel.getInstance(_context, getUid()).setDelayUserFlowerShow(talkItem.fromUid, true);
                }
            }
        } while (false);
        
        return isOpenFriendTalkData || super.doActionBeforeWriteToMole(talkItem);
    }
    
    @Override
    protected LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem talkItem, String originMsg, int msgCnt) {
        // Each received message adds one to the unread count and is keyed by its sender; the
        // user's own message resets the count to 0 and is keyed by the recipient. For example,
        // msgCnt 2 from friend A gives A with 3, while a message the user sent to A gives A with
        // 0.
        msgCnt ++;
        String friendUid = talkItem.fromUid;
        if (talkItem.fromUid.equals(getUid())) {
            msgCnt = 0;
            friendUid = talkItem.toUid;
        }
        
        LatestMsgEntity latestMsgEntity = new LatestMsgEntity(friendUid, originMsg, talkItem.sendTime, msgCnt, talkItem.msgType, talkItem.msgId, 0);
        
        String lastDraft = getLastDraft(friendUid);
        if (null != lastDraft) {
            latestMsgEntity.msgDraft = lastDraft;
        }

        return latestMsgEntity;
    }
    
    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity entity) {
        entity.type = 0;
        TalkModel.instance().setLatestMsg(entity);
    }
    
    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity entity, boolean isNeedPlus) {
        entity.type = 0;
        TalkModel.instance().addLatestMsg(entity, isNeedPlus);
    }
    
    @Override
    protected void recordUploadPicSucc(String msgId, String data) {
        TalkModel.instance().recordUploadPicSucc(msgId, data);
    }

    @Override
    protected void recordUploadAudioSucc(String msgId, String data) {
        TalkModel.instance().recordUploadAudioSucc(msgId, data);
    }
    
    @Override
    protected void addTipIfNeed(TalkMsgItem talkItem) {
        if (talkItem.msgType != 0 && 4 != talkItem.msgType) {
            return;
        }

        // Tips apply only to message types 0 and 4 and are keyed by the sender, whereas
        // GroupManager keys them by the group.
        addTipIfNeed(talkItem.msg, talkItem.fromUid, talkItem.createTime + 1);
    }
}
