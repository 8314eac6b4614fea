/*
 * Sends authenticated GET requests for medal actions: claiming a medal's reward, reporting a game
 * medal, and loading a medal's detail. Each request carries the medal id plus the current
 * account's auth and pauth.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

public class MedalModel {
    public static void getReward(Activity activity, String medalId, HttpRequestHelper.Callback callback) {
        // Shows a loading dialog for the activity before the reward request goes out; the caller's
        // callback gets the result.
        GmqLoadingDialog.create(activity);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", medalId);
        map.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        map.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());

        new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/medal/reward_recv.json", map);
    }

    public static void getGameMedal(Activity activity, String medalId) {
        // Passes no callback, so the response is not handled here; no request is sent when the
        // activity is null or finishing.
        NHttpRequestHelper httpRequestHelper = new NHttpRequestHelper<>(activity, null);
        Map<String, String> params = new HashMap<>();
        Account account = LoginBusiness.getInstance().getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", medalId);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        httpRequestHelper.startGetting("/mobi/v6/medal/special.json", params);
    }

    public static void getMedalDetail(Activity activity, String medalId, String focusTopicUid, HttpRequestHelper.Callback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", medalId);
        // focusTopicUid is sent as userId alongside the medal id.
        map.put("userId", focusTopicUid);
        map.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        map.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/medal/detail.json",map);
    }
}
