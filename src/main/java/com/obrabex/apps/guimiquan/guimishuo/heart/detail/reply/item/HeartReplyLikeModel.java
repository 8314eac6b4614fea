/*
 * Keeps one like state per reply id for the logged-in user. init opens a KvStorage named by the
 * login id; like marks the reply pending in memory and sends the vote request; the success
 * callback then writes "1" to storage and drops the pending entry. getLikeState reads the pending
 * map before storage, so it returns 1 from the tap on. clean drops the singleton, so the next
 * getInstance needs init again before like or getLikeState do anything.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide like states of article replies for the logged-in user, as GmsDetailReplyLikeModel
 * keeps them for posts: modifyMap holds pending likes, kvStorage the confirmed ones.
 */
public class HeartReplyLikeModel {

    private Context context;

    private Map<String, Integer> modifyMap = new HashMap<String, Integer>();

    private KvStorage kvStorage;

    private String auth;

    private String pauth;

    private String loginId;

    private static HeartReplyLikeModel instance = null;

    public static synchronized HeartReplyLikeModel getInstance() {
        if (null == instance) {
            instance = new HeartReplyLikeModel();
        }
        return instance;
    }

    private HeartReplyLikeModel() {}

    public synchronized void init(Context context, String loginId, String auth, String pauth) {
        // A null or empty login id leaves the model as it was, possibly uninitialised.
        if (null == loginId || loginId.length() <= 0) {
            return;
        }
        // Repeated init for the same user keeps the existing storage and pending map; a different
        // user gets new tokens and a new store.
        if (null != this.loginId && this.loginId.equals(loginId)) {
            return;
        }
        this.context = context;
        this.auth = auth;
        this.pauth = pauth;
        this.loginId = loginId;
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        kvStorage = new KvStorage(context, "heart_reply_like" + loginId, strategy);
    }

    /** Likes a reply still in state -1; the pending state 1 blocks a second tap meanwhile. */
    public void like(final String pid) {
        if (null == kvStorage || -1 != getLikeState(pid)) {
            return;
        }
        modifyMap.put(pid, 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("pid", pid);
        new HttpRequestHelper(context, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                kvStorage.set(pid, "1");
                modifyMap.remove(pid);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public Object doParse(JSONObject obj) throws JSONException {
                // The reply body is not needed; reaching onSuccess is what confirms the like.
                return null;
            }
        }).startGetting("/mobi/v7/hearthole/article_post_vote_good.json", params);
    }

    /** -1 before init or when unknown; pending states come before stored ones. */
    public int getLikeState(String pid) {
        if (null == kvStorage) {
            return -1;
        }
        Integer stateObj = modifyMap.get(pid);
        if (null != stateObj) {
            return stateObj;
        }
        String stateStr = kvStorage.get(pid);
        if (null == stateStr) {
            return -1;
        }
        try {
            // like writes only "1", so parsing normally gives 1; anything unparsable counts as
            // unknown.
            return Integer.parseInt(stateStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static synchronized void clean() {
        instance = null;
    }
}
