/*
 * Sends the two requests behind publishing a post. postContentVerify calls the validate endpoint
 * and hands back a tid; sendAddThreads publishes the entity and returns the parsed post plus the
 * coins earned. Both first reload auth and pauth from the logged-in account into shared fields and
 * check connectivity, reporting -1 without making a request when offline. Request parameters come
 * from ThreadsEntity fields, and the add response is parsed by a CommonItemParser method chosen by
 * the entity's type. The add request sends the entity's id under the tid key.
 */
package com.obrabex.apps.guimiquan.threads.common;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号发布怪话逻辑类
 *
 */
public class ThreadsModel {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls end up with one
     * instance.
     */
    private static ThreadsModel postModel = null;
    /**
     * Refreshed by every isReady call and read by the parameter builders, so these fields hold the
     * credentials of the latest request.
     */
    private String auth = null;
    private String pauth = null;

    /**
     * Set by doParse from data.coin and passed to onThreadsSuccess; it keeps the previous
     * request's value until doParse sets it again.
     */
    private int coins = 0;

    private ThreadsModel() {

    }

    public synchronized static ThreadsModel getInstance() {
        if (postModel == null) {
            postModel = new ThreadsModel();
        }
        return postModel;
    }

    /**
     * Credentials are reloaded before the network check, so they update even when this returns
     * false.
     */
    private boolean isReady(Context context) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();
        return NetUtil.isConnected(context);
    }

    /**
     * 发布怪话
     * @param context
     * @param entity
     * @param callback
     */
    public synchronized void sendAddThreads(Context context, final ThreadsEntity entity, 
            final PostCommonCallbacks.ThreadsAddCallback callback) {
        // When offline, failure code -1 is reported and no request starts.
        if (!isReady(context)) {
            if (callback != null) {
                callback.onThreadsFail(-1);
            }
            return;
        }
        // Parameters are built only after isReady, because that call fills auth and pauth.
        Map<String, String> headers =  threadsAddParams(entity);
        final String url = "/mobi/v6/stream/threads_add.json";
        
        NHttpRequestHelper.Callback<PostItemBaseEntity> parseCallback = new NHttpRequestHelper.Callback<PostItemBaseEntity>() {

            @Override
            public void onSuccess(PostItemBaseEntity baseEntity) {
                // A null parse result is reported as failure code -1 instead of as a success.
                if (baseEntity == null) {
                    this.onError(-1, null);
                    return;
                }
                if (callback != null) {
                    callback.onThreadsSuccess(coins, baseEntity);
                }
            }

            @Override
            public void onError(int errCode, JSONObject json) {
                if (callback != null) {
                    callback.onThreadsFail(errCode);
                }
            }

            @Override
            public PostItemBaseEntity doParse(JSONObject json) throws JSONException {
                // Both data and data.thread are required: getJSONObject throws JSONException when
                // either is missing, and coin is read before thread.
                JSONObject dataJson = json.getJSONObject("data");
                coins = JsonParamAnalyze.getInt(dataJson, "coin");
                PostItemBaseEntity itemBaseEntity = null;
                JSONObject threadsJson = dataJson.getJSONObject("thread");
                // The type chooses the parser: 2 text, 3 vote, 4 photo, 5 video, 6 article. Case 6
                // runs on into default, which only breaks, and any other type leaves the result
                // null.
                switch (entity.getThreadsType()) {
                case 2:
                    itemBaseEntity = CommonItemParser.parsePostText(threadsJson);
                    break;
                case 3:
                    itemBaseEntity = CommonItemParser.parsePostVote(threadsJson);
                    break;
                case 4:
                    itemBaseEntity = CommonItemParser.parsePostPhoto(threadsJson);
                    break;
                case 5:
                    itemBaseEntity = CommonItemParser.parsePostVideo(threadsJson);
                    break;
                case 6:
                    itemBaseEntity = CommonItemParser.parseArticle(threadsJson);
                default:
                    break;
                }
                    
                return itemBaseEntity;
            }
        };
        NHttpRequestHelper<PostItemBaseEntity> helper = new NHttpRequestHelper<PostItemBaseEntity>(context, parseCallback);
        helper.startGetting(url, headers);
    }

    private Map<String, String> threadsAddParams(final ThreadsEntity entity) {
        // Values are put even when null, so auth, pauth, content, classid, isanonymous, tid, type
        // and title are always present as keys.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("auth", auth);
        headers.put("pauth", pauth);
        headers.put("content", entity.getPostContent());
        headers.put("classid", entity.getTypeId());
        headers.put("isanonymous", entity.getAnoymous());
        headers.put("tid", entity.getId());
        int type = entity.getThreadsType();
        String title = entity.getTopicTitle();
        headers.put("type", "" + type);
        // Only "0" adds the @ list. A null anonymity string makes this equals call throw.
        if (entity.getAnoymous().equals("0")) {
            headers.put("at", atFriendsString(entity.getAtFriendsList()));
        }
        headers.put("title", title);
        if (!TextUtils.isEmpty(entity.getImagesInfo())) {
            headers.put("imagesInfo", entity.getImagesInfo());
        }
        // Video posts also send rotate, fixed at "0".
        if (!TextUtils.isEmpty(entity.getVideoInfo())) {
            headers.put("video", entity.getVideoInfo());
            headers.put("rotate", "0");
        }
        // Location is sent only when transferAddr is on. Each part goes in only if it is non-null,
        // and lat and lng go in only as a pair.
        if (entity.isTransferAddr()) {
            if (entity.getCity() != null) {
                headers.put("city", entity.getCity());
            }
            if (entity.getAddress() != null) {
                headers.put("addr", entity.getAddress());
            }
            if (entity.getLat() != null && entity.getLng() != null) {
                headers.put("lat", entity.getLat());
                headers.put("lng", entity.getLng());
            }
        }
        
        String stickerId = entity.getStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            headers.put("stickerId", stickerId);
        }
        
        // Vote tips go out only as a pair; if either one is empty, neither is sent.
        if (!TextUtils.isEmpty(entity.getApproveTips()) && !TextUtils.isEmpty(entity.getOpproveTips())) {
            headers.put("agree", entity.getApproveTips());
            headers.put("disagree", entity.getOpproveTips());
        }
        return headers;
    }

    /**
     * 将所@柔友的昵称，拼成一个字符串格式
     * @param list
     * @return
     */
    private String atFriendsString(final List<String> list) {
        // Joins the names with commas and no trailing comma: ["ann", "bo", "cy"] gives
        // "ann,bo,cy", and a null or empty list gives "". The counter i detects the last element.
        // Names are neither trimmed nor deduplicated.
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            int i = 1;
            for (String name : list) {
                if (i < list.size()) {
                    sb.append(name).append(",");
                    i++;
                    continue;
                }
                sb.append(name);
                break;
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * 怪话发布内容过滤验证接口
     * @param context
     * @param entity
     * @param callback
     */
    public synchronized void postContentVerify(Context context, final ThreadsEntity entity, 
            final PostCommonCallbacks.ThreadsVerifyCallback callback) {
        if (!isReady(context)) {
            if (callback != null) {
                callback.verifyFail(-1, 0);
            }
            return;
        }
        // Verify sends content, type and a fixed isBusiness "0". Unlike the add request, title
        // goes in only when non-empty, and no @ list, location or media is sent.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("auth", auth);
        headers.put("pauth", pauth);
        headers.put("content", entity.getPostContent());
        headers.put("isBusiness", "0");
        String title = entity.getTopicTitle();
        headers.put("type", "" + entity.getThreadsType());
        if (!TextUtils.isEmpty(title)) {
            headers.put("title", title);
        }
        
        NHttpRequestHelper.Callback<String>  parseCallback = new NHttpRequestHelper.Callback<String>() {

            @Override
            public void onSuccess(String tid) {
                if (callback != null) {
                    callback.verifysuccess(tid);
                }
            }

            @Override
            public void onError(int errCode, JSONObject json) {
                // leftTime is reported as 0 unless the error code is 74 and the json yields a
                // leftTime value.
                int leftTime = 0;
                if (errCode == 74) {
                    try {
                        leftTime = JsonParamAnalyze.getInt(json, "leftTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.verifyFail(errCode, 0);
                        }
                    }
                }
                if (callback != null) {
                    callback.verifyFail(errCode, leftTime);
                }
            }

            @Override
            public String doParse(JSONObject json) throws JSONException {
                // The tid comes from data.tid; a missing data object or tid makes org.json throw
                // JSONException.
                String tid = json.getJSONObject("data").getString("tid");
                return tid;
            }
        };
        NHttpRequestHelper<String> helper = new NHttpRequestHelper<String>(context, parseCallback);
        String apiUrl = "/mobi/v3/stream/validate_threads_add.json";
        helper.startGetting(apiUrl, headers);
    }
    
}
