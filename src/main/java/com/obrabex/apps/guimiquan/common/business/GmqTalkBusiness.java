/*
 * Starts and stops the chat layer for a logged-in account: TalkModel for talk data and
 * GmqTalkClient for the connection to the talk server. init sets each one up only if it is not
 * already inited, so repeated calls skip work already done. The client is started right after its
 * init, using the account's uid and auth. cleanUp stops the client before closing the model.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqTalkBusiness {
    private static final String LOG_TAG = "GmqTalkBusiness";
    
    /**
     * Created on the first call to instance, which is synchronized.
     */
    private static GmqTalkBusiness _instance = null;
    
    public synchronized static GmqTalkBusiness instance() {
        if(null == _instance) {
            _instance = new GmqTalkBusiness();
        }
        return _instance;
    }
    
    public void init(Context context, Account account) {
        if(!TalkModel.instance().isInited()) {
            TalkModel.instance().init(context, account.getUid());
            // The callback is added only inside the not-inited branch, so calling init again while
            // the model stays inited does not register a second one. It only logs the unread
            // total.
            TalkModel.instance().addCallback(new TalkModel.Callback() {
                
                @Override
                public void onTotalUnreadChanged(int totalUnreadCount) {
                    SwitchLogger.d(LOG_TAG, "now total unread count is " + totalUnreadCount);
                }
            });
            SwitchLogger.d(LOG_TAG, "init TalkModel succ, logon uid=" + account.getUid());
        }

        if(!GmqTalkClient.instance().isInited()) {
            String deviceModel = DeviceInfo.getDeviceModel();
            // Host and port come from ServerCfg. The device model is passed along with the uid and
            // auth.
            GmqTalkClient.instance().init(context, ServerCfg.TALK_HOST, ServerCfg.TALK_PORT, account.getUid(), account.getAuth(), deviceModel);
            GmqTalkClient.instance().start();
            SwitchLogger.d(LOG_TAG, "init GmqTalkClient succ, logon uid=" + account.getUid());
        }
        SwitchLogger.d(LOG_TAG, "init TalkModel and GmqTalkClient done");
    }
    
    public void cleanUp() {
        SwitchLogger.d(LOG_TAG, "cleanUp start");
        // Unlike init, cleanUp makes no isInited checks before stopping and closing.
        GmqTalkClient.instance().stop();
        TalkModel.instance().close();
        SwitchLogger.d(LOG_TAG, "cleanUp succ");
    }
}
