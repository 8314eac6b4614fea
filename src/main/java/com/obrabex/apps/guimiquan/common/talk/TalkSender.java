/*
 * Sends one-to-one messages by wrapping the arguments in a TalkClient.TalkMsg and passing it to
 * talk, and records message state changes through TalkModel's non-group updateMsgState.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.talkClient.TalkClient;

class TalkSender extends AbsSender {
    public TalkSender(TalkClient talkClient, Context context, AbsClientManager talkManager, Callback callback) {
        super(talkClient, context, talkManager, callback);
    }

    @Override
    public void talkClient(TalkClient talkClient, String fromUid, String toUid, String data, int msgType, String msgId) {
        TalkClient.TalkMsg talkMsg = new TalkClient.TalkMsg(msgId, fromUid, toUid, msgType, data);
        talkClient.talk(talkMsg);       
    }
    
    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateMsgState(msgId, msgState);
    }
}
