/*
 * Runs the side effects of signing in and out. onLogon, given the activity that finished login,
 * sets up login-scoped instances, starts network syncs of the user's lists, groups and topic
 * groups, restarts push for this uid, may start the welcome-back flow, and reports location.
 * onLogout clears global instances and restarts push without a uid, using
 * GmqApplication.mainActivity.
 */
package com.obrabex.apps.guimiquan.common.account;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.InstanceManager;
import com.obrabex.apps.guimiquan.common.LocationReporter;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.WelcomeBackBusiness;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSExtentModel;
import com.obrabex.apps.guimiquan.push.PushClient;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

public class AccountHook {

    private static final String LOG_TAG = AccountHook.class.getSimpleName();

    public static void onLogon(Activity activity) {
        LoginBusiness loginBuz = LoginBusiness.getInstance();
        Account account = loginBuz.getAccount();
        Context context = activity.getApplicationContext();
        
        InstanceManager.initLoginInstance(context);
        
        MBILModel.instance().syncIdListFromNetwork(true);
        MineInfoModel.instance().syncInfoFromNetwork(null);
        // Cleared first so the network fetch that follows starts from an empty list rather than
        // from a previous account's groups.
        MineGroupModel.getInstance(context).clear();
        MineGroupModel.getInstance(context).getFromNetWork(null);
        MMSExtentModel.instance(context);
        TopicGroupMineModel.getInstance().syncAll(null);
        
        // Clearing and then starting registers push again under the new account's uid.
        PushClient.clear(activity);
        PushClient.start(activity, account.getUid());
        PushClient.reportDevicePlatform(activity);
        
        int localMsgNum = TalkModel.instance().getTotalMsgNumByUid(account.getUid());
        boolean isFirstLogon = loginBuz.isFirstLogon();
        SwitchLogger.d(LOG_TAG, "localMsgNum of " + account.getUid() + " = " + localMsgNum + " ,isFirstLogon=" + isFirstLogon);
        // Example: a returning user (isFirstLogon false) with 0 stored messages for this uid on
        // this device gets the welcome-back flow; a first logon, or any local message, skips it.
        if (!isFirstLogon && localMsgNum <= 0) {
            WelcomeBackBusiness.instance().welcomeBack(activity, account.getUid());
        }
        
        LocationReporter.report(activity);
    }
    
    public static void onLogout() {
        InstanceManager.clearGlobalInstance();
        
        MMSExtentModel.cleanUp();
        
        PushClient.clear(GmqApplication.mainActivity);
        PushClient.start(GmqApplication.mainActivity);
    }
}
