/*
 * Tracks which replies the logged-in user has liked by pairing an in-memory map of pending likes
 * with a per-account persistent KvStorage. The process-wide singleton must be given a login id and
 * auth tokens through init first. Until then, like does nothing and getLikeState returns -1. like
 * marks a pid as pending with 1 and sends the vote request. On success it writes 1 to storage and
 * clears the pending mark; on error it only clears the mark, so the like can be tried again.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailReplyLikeModel {

    private Context context;

    /**
     * Like states by pid that are still in flight; getLikeState checks these before storage.
     */
    private Map<String, Integer> modifyMap = new HashMap<String, Integer>();

    private KvStorage kvStorage;

    private String auth;

    private String pauth;

    private String loginId;

    private static GmsDetailReplyLikeModel instance = null;

    /**
     * Creates the instance lazily; after clean() the next call builds a fresh one that needs init
     * again.
     */
    public static synchronized GmsDetailReplyLikeModel getInstance() {
        if (null == instance) {
            instance = new GmsDetailReplyLikeModel();
        } 
        return instance;
    }

    private GmsDetailReplyLikeModel() {}

    public synchronized void init(Context context, String loginId, String auth, String pauth) {
        // A null or empty loginId leaves the model uninitialised.
        if (null == loginId || loginId.length() <= 0) {
            return;
        }
        // already init
        if (null != this.loginId && this.loginId.equals(loginId)) {
            return;
        }
        // A different loginId replaces the tokens, context and storage, which switches to that
        // account's records.
        this.context = context;
        this.auth = auth;
        this.pauth = pauth;
        this.loginId = loginId;
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        // The store name is suffixed with loginId, so each account keeps separate like records,
        // limited as set in strategy.
        kvStorage = new KvStorage(context, "gms_detail_reply_like" + loginId, strategy);
    }

    public void like(String tid, String pid) {
        if (null == kvStorage) {
            return;
        }
        // Only a pid in state -1 (neither pending nor stored) goes on, so repeat taps during or
        // after a like send nothing.
        int state = getLikeState(pid);
        if (-1 != state) {
            return;
        }
        // The mark is set before the request so that getLikeState reports 1 at once and duplicate
        // sends are blocked.
        modifyMap.put(pid, 1);
        likeToNetWork(tid, pid);
    }

    private void likeToNetWork(String tid, final String pid) {
        Map<String, String> params = new HashMap<String, String> ();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        params.put("pid", pid);

        String url = "/mobi/v8/stream/post_vote_good.json";
        HttpRequestHelper helper = new  HttpRequestHelper(context, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                // Storage is written before the pending entry is removed, so getLikeState never
                // sees -1 in between.
                commitAndDelModify(pid, 1);
            }

            @Override
            public void onError(int errorCode) {
                modifyMap.remove(pid);
            }

            @Override
            public Object doParse(JSONObject obj) throws JSONException {
                // The response body is ignored; only the success or error path matters.
                return null;
            }

        });
        helper.startGetting(url, params);
    }

    private void commitAndDelModify(String pid, int likeState) {
        commit(pid, likeState);
        modifyMap.remove(pid);
    }

    private void commit(String pid, int likeState) {
        kvStorage.set(pid, String.valueOf(likeState));
    }

    /**
     * Checks the pending map, then storage. Returns -1 when uninitialised, when the pid is
     * unknown, or when the stored text is not an integer; for example, a stored "1" gives 1.
     */
    public int getLikeState(String pid) {

        if (null == kvStorage) {
            return -1;
        }

        Integer stateObj = modifyMap.get(pid);
        if (null != stateObj) {
            return (int)stateObj;
        }
        String stateStr = kvStorage.get(pid);
        if (null == stateStr) {
            return -1;
        }
        int state = -1;
        try {
            state = Integer.parseInt(stateStr);
        } catch(NumberFormatException e) {
            state = -1;
        }
        return state;
    }

    /**
     * Drops the singleton; the next getInstance returns an uninitialised object.
     */
    public static synchronized void clean() {
        if (null == instance) {
            return;
        }
        instance = null;
    }
}
