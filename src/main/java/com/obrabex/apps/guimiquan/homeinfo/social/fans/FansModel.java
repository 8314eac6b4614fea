/*
 * Sends the request that removes one follower: a GET to fans_del.json carrying the target uid and
 * the caller's auth token, with the outcome delivered to cb.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.fans;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;

public class FansModel {
    public static void removeFans(Context context, String auth, String uid, NHttpRequestHelper.Callback cb){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("auth", auth);
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<>(context, cb);
        helper.startGetting("/mobi/v6/user/fans_del.json", param);

    }
}
