/*
 * Sends group messages through TalkClient.talkGroupMsg and mirrors each outgoing group broadcast
 * into local storage via the shared GroupManager. talkGroupBroadCast generates a fresh UUID,
 * serialises the broadcast data and sends it as type 8 from the client's uid. It then has
 * GroupManager store the broadcast under the same id, so later state updates find it.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

class GroupSender extends AbsSender{

    private GroupManager _groupManager = null;
    
    public GroupSender(TalkClient talkClient, Context context, GroupManager groupManager,
            Callback callback) {
        super(talkClient, context, groupManager, callback);
        _groupManager = groupManager;
    }

    @Override
    public void talkClient(TalkClient talkClient, String fromUid, String toUid, String data, int msgType, String msgId) {
        TalkClient.TalkMsg talkMsg = new TalkClient.TalkMsg(msgId, fromUid, toUid, msgType, data);
        talkClient.talkGroupMsg(talkMsg);   
    }
    
    public void talkGroupBroadCast(String toUid, TalkGroupBroadcastData broadcastData) {
        // A missing client or missing data is logged and returns with nothing sent or stored.
        if (null == _talkClient) {
            SwitchLogger.d("GroupSender", "talkGroupBroadCast with talkclient null");
            return;
        }
        if (null == broadcastData) {
            SwitchLogger.d("GroupSender", "talkGroupBroadCast with data null");
            return;
        }

        String msgId = IdUtil.getUUID();
        String data = broadcastData.getTalkMsg();
        talkClient(_talkClient, _talkClient.getUid(), toUid, data, 8, msgId);
        _groupManager.talkGroupBroadCast(toUid, msgId, data);
    }

    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateGroupMsgState(msgId, msgState);
    }
}
