/*
 * Holds the requests and in-memory state behind live-room user interactions. Each request method
 * builds a parameter map with the target uid and auth, plus liveId for reports, and starts a new
 * NHttpRequestHelper with the caller's callback. Static maps keyed by liveId record which uids
 * were muted or reported, so the dialog can skip repeat requests; this state lasts only for the
 * process. A static counter buffers likes until cleanBufferLike drains it.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LiveUserIntereactModel {
    /**
     * Maps each liveId to the uids muted in that room, so a uid muted in one room is not recorded
     * for another.
     */
    private static final Map<String, Set<String>> silentUserMap = new HashMap<>();
    private static final Map<String, Set<String>> reportUserMap = new HashMap<>();
    /**
     * Likes counted locally and not yet drained; only cleanBufferLike resets it.
     */
    private static int bufferLikeNum = 0;

    public static void getUserInfo(String uid, String auth, NHttpRequestHelper.Callback callback) {
        String api = "/mobi/v6/liveroom/userinfo_get.json";
        Map<String, String> params = new HashMap<>();
        params.put("userId", uid);
        params.put("auth", auth);

        NHttpRequestHelper<LiveUserInfoDialog.LiveUserInfoEntity> httpRequestHelper =
                new NHttpRequestHelper<>(GmqApplication.applicationContext, callback);
        httpRequestHelper.startGetting(api, params);
    }

    public static void silentUser(String uid, String auth, NHttpRequestHelper.Callback callback) {
        String api = "/mobi/v6/liveroom/make_user_silence.json";
        Map<String, String> params = new HashMap<>();
        params.put("userId", uid);
        params.put("auth", auth);

        NHttpRequestHelper<Object> httpRequestHelper =
                new NHttpRequestHelper<>(GmqApplication.applicationContext, callback);
        httpRequestHelper.startGetting(api, params);
    }

    public static void reportUser(String liveId, String uid, String auth, NHttpRequestHelper.Callback callback) {
        String api = "/mobi/v6/liveroom/report_user.json";
        Map<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("userId", uid);
        params.put("auth", auth);

        NHttpRequestHelper<Object> httpRequestHelper =
                new NHttpRequestHelper<>(GmqApplication.applicationContext, callback);
        httpRequestHelper.startGetting(api, params);
    }

    /**
     * Creates the room's set on first use. Adding the same uid twice leaves a single entry.
     */
    public static void addToReportUserSet(String liveId, String uid) {
        Set<String> uidSet = reportUserMap.get(liveId);
        if (uidSet == null) {
            uidSet = new HashSet<>();
        }
        uidSet.add(uid);
        reportUserMap.put(liveId, uidSet);
    }

    /**
     * Returns false when the room has no set yet.
     */
    public static boolean hasReport(String liveId, String uid) {
        return reportUserMap.get(liveId) != null && reportUserMap.get(liveId).contains(uid);
    }

    public static void addToSilentUserSet(String liveId, String uid) {
        Set<String> uidSet = silentUserMap.get(liveId);
        if (uidSet == null) {
            uidSet = new HashSet<>();
        }
        uidSet.add(uid);
        silentUserMap.put(liveId, uidSet);
    }

    public static boolean hasSilent(String liveId, String uid) {
        return silentUserMap.get(liveId) != null && silentUserMap.get(liveId).contains(uid);
    }

    public static void bufferLike() {
        ++bufferLikeNum;
    }

    /**
     * Returns the buffered count and zeroes it. For example, three bufferLike calls followed by
     * cleanBufferLike return 3 and leave hasBufferLike false.
     */
    public static int cleanBufferLike() {
        int temp = bufferLikeNum;
        bufferLikeNum = 0;
        return temp;
    }

    public static boolean hasBufferLike() {
        return bufferLikeNum > 0;
    }
}
