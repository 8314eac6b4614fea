/*
 * Sends a new group announcement to the server by putting the logged-in account's auth and pauth
 * tokens, the group id and the content into request parameters and starting a GET through
 * NHttpRequestHelper bound to the stored activity, with the outcome reaching the caller only
 * through its callback.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementLogic {
    private Activity activity;
    
    public AnnouncementLogic(Activity activity) {
        this.activity = activity;
    }
    
    //发布群公告
    public void postAnnouncement(String groupId, String content, NHttpRequestHelper.Callback<Object> callback) {
        Map<String, String> params = new HashMap<String, String>();
        Account loginAccount = LoginBusiness.getInstance().getAccount();
        params.put("auth", loginAccount.getAuth());
        params.put("pauth", loginAccount.getPauth());
        params.put("groupId", groupId);
        params.put("content", content);
        new NHttpRequestHelper<Object>(activity, callback).startGetting("/mobi/v6/group/announcement_publish.json", params);
    }
}
