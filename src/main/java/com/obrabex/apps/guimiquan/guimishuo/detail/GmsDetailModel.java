/*
 * Fetches a post's extra detail data (users who liked it, friends mentioned in it, and the
 * viewer's relationship to its author) and returns it as a GmsDetailExtraEntity.
 * getDetailExtraData builds an HttpRequestHelper.Callback whose doParse hands the response JSON to
 * parseDetailExtraData, then passes that callback to GmsDataMaker.getPostDetailExtraData. The
 * parsed object comes back through onSuccess, where it is cast and forwarded to the caller's
 * callback. The activity given at construction is the only state held, and it is passed along with
 * each request.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailModel {

    /**
     * Context handed to GmsDataMaker for every request made through this model.
     */
    private Activity activity;

    public GmsDetailModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * callback may be null; the request is still sent, but its results and errors are dropped.
     */
    public void getDetailExtraData(String postId, final GmsDetailExtraDataCallback callback) {
        HttpRequestHelper.Callback httpCallback = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // A missing callback or a null parse result ends here, and no one is notified.
                if(callback == null || obj == null) {
                    return;
                }
                // The cast holds because doParse below returns what parseDetailExtraData builds.
                callback.onSuccess((GmsDetailExtraEntity)obj);
            }

            @Override
            public void onError(final int errorCode) {
                if(callback == null) {
                    return;
                }
                callback.onFail(errorCode);
            }

            @Override
            public Object doParse(JSONObject obj) throws JSONException {
                return parseDetailExtraData(obj);
            }
        };

        new GmsDataMaker().getPostDetailExtraData(activity, postId, httpCallback);
    }

    /**
     * Requires a "data" object, and getJSONObject throws JSONException when it is missing. Each
     * section inside it is optional: a missing "votedGoodUsers" or "at" leaves an empty list, and
     * a missing "author" keeps the defaults below.
     */
    private GmsDetailExtraEntity parseDetailExtraData(JSONObject obj) throws JSONException {
        JSONObject data = obj.getJSONObject("data");

        List<ZanPeopleEntity> zanPeopleEntities = new ArrayList<ZanPeopleEntity>();
        List<GmsAtFriendsEntity> atFriendsEntities = new ArrayList<GmsAtFriendsEntity>();

        // These defaults (all false, punishStatus 0) are used unchanged when "author" is absent.
        boolean isFriend = false;
        boolean reqWait = false;
        boolean inBlacklist = false;
        boolean inOtherBlackList = false;
        boolean isDenialOfFriendRequest = false;
        int punishStatus = 0;
        boolean isFollow = false;

        // Each entry becomes a ZanPeopleEntity built from "userid" and "usericon", in array order.
        if(data.has("votedGoodUsers")) {
            JSONArray votedGoodUserArray = data.getJSONArray("votedGoodUsers");
            for(int i=0; i<votedGoodUserArray.length(); ++i) {
                JSONObject votedGoodUser = votedGoodUserArray.getJSONObject(i);
                String uid = JsonUtil.getString(votedGoodUser, "userid");
                String userIcon = JsonUtil.getString(votedGoodUser, "usericon");
                zanPeopleEntities.add(new ZanPeopleEntity(uid, userIcon));
            }
        }

        if(data.has("at")) {
            JSONArray atArray = data.getJSONArray("at");
            for(int i=0; i<atArray.length(); ++i) {
                JSONObject atObj = atArray.getJSONObject(i);
                String id = JsonParamAnalyze.getString(atObj, "id");
                String nickname = JsonParamAnalyze.getString(atObj, "nickname");
                String remark = JsonParamAnalyze.getString(atObj, "remark");
                // optInt falls back to 0 when "homeStatus" is missing or not numeric.
                int atFriendsHomeStatus = atObj.optInt("homeStatus", 0);
                atFriendsEntities.add(new GmsAtFriendsEntity(id, nickname, remark, atFriendsHomeStatus));
            }
        }

        if (data.has("author")) {
            JSONObject author = data.getJSONObject("author");
            isFriend = JsonUtil.getBoolean(author, "isFriend");
            reqWait = JsonUtil.getBoolean(author, "reqWait");
            inBlacklist = JsonUtil.getBoolean(author, "inBlacklist");
            inOtherBlackList = JsonUtil.getBoolean(author, "inOtherBlacklist");
            isDenialOfFriendRequest = JsonUtil.getBoolean(author, "denialOfFriendRequest");
            punishStatus = JsonUtil.getInt(author, "punishStatus");
            // isFollow arrives as a number, so 1 or 2 maps to true and only 0 maps to false.
            isFollow = JsonUtil.getInt(author, "isFollow") != 0;
        }

        GmsStateEntity gmsStateEntity = new GmsStateEntity(isFriend, reqWait, inBlacklist, inOtherBlackList, isDenialOfFriendRequest, punishStatus, isFollow);
        GmsDetailExtraEntity gmsDetailExtraEntity = new GmsDetailExtraEntity(atFriendsEntities, zanPeopleEntities, gmsStateEntity);
        return gmsDetailExtraEntity;
    }

    /**
     * onFail receives the errorCode from HttpRequestHelper without any change.
     */
    public interface GmsDetailExtraDataCallback {
        public void onSuccess(GmsDetailExtraEntity gmsDetailExtraEntity);
        public void onFail(int errorCode);
    }
}
