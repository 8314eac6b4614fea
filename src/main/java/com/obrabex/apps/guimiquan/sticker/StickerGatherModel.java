/*
 * Singleton that loads sticker data over HTTP: pages of posts that used a sticker, and the detail
 * of one sticker. Both requests start with isReady, which refreshes the auth and pauth values from
 * the current account and checks connectivity; if there is no connection, onFail(-1) is reported
 * and no request is made. For list pages, doParse writes hasMore, track and the two totals into
 * instance fields, and onSuccess reads them back. Results from overlapping list requests therefore
 * pass through the same shared fields. The synchronized methods hold the lock only while the
 * request is being set up.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerGatherModel {

    /**
     * Created on first getInstance call and kept for the process; the field is also public.
     */
    public static StickerGatherModel stickerGatherModel;

    private String auth = null;
    private String pauth = null;
    /**
     * The paging cursor from the latest list response; it is passed to the callback so the caller
     * can send it with the next page request.
     */
    private String track = "";
    private boolean isHasMore = false;
    private long hotSize = 0;
    private long allSize = 0;

    private StickerGatherModel() {
    }

    public static StickerGatherModel getInstance() {
        if (stickerGatherModel == null) {
            stickerGatherModel = new StickerGatherModel();
        }
        return stickerGatherModel;
    }

    /**
     * Has a side effect: it updates auth and pauth before the network check, so the parameters
     * always reflect the current login.
     */
    private boolean isReady(Context context) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();
        return NetUtil.isConnected(context);
    }

    /**
     * The track argument is the cursor sent with this request. The field of the same name receives
     * the next cursor from the response.
     */
    protected synchronized void stickerGatherData(Context context, String targeUrl, String stickerGatherId, String track, final StickerGatherDataCallback callback) {
        if (!isReady(context)) {
            if (callback != null) {
                callback.onFail(-1);
            }
            return;
        }
        NHttpRequestHelper<List<StickerGatherItemEntity>> helper = new NHttpRequestHelper<List<StickerGatherItemEntity>>(
                context, new NHttpRequestHelper.Callback<List<StickerGatherItemEntity>>() {

                    @Override
                    public void onSuccess(List<StickerGatherItemEntity> content) {
                        if (callback == null) {
                            return;
                        }
                        // A null parse result is reported as error -1, the same code used when
                        // there is no network.
                        if (content == null) {
                            callback.onFail(-1);
                            return;
                        }
                        // StickerGatherModel.this.track names the field explicitly; the parameter
                        // with the same name holds the cursor that was sent, not the one received.
                        callback.onSuccess(content, hotSize, allSize, isHasMore, StickerGatherModel.this.track);
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jsonObj) {
                        if (callback == null) {
                            return;
                        }
                        callback.onFail(errorCode);
                    }

                    // Stores the paging metadata before the items are parsed. If parsing the
                    // "data" array then throws, these fields still hold the new response's values.
                    @Override
                    public List<StickerGatherItemEntity> doParse(JSONObject jsonObj) throws JSONException {
                        isHasMore = JsonUtil.getBoolean(jsonObj, "hasMore");
                        StickerGatherModel.this.track = JsonUtil.getString(jsonObj, "track");
                        hotSize = JsonUtil.getLong(jsonObj, "hotTotal");
                        allSize = JsonUtil.getLong(jsonObj, "total");
                        return parseStickerItemEntity(jsonObj);
                    }
                });

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("id", stickerGatherId);
        params.put("track", track);

        helper.startGetting(
                targeUrl,
                params);
    }

    /**
     * Turns each element of the "data" array into an item holding the post id, the author nickname
     * and the image entity. A missing "data", "author" or "img" object makes org.json throw
     * JSONException, which ends parsing for the whole page; a missing "id" becomes "".
     */
    private List<StickerGatherItemEntity> parseStickerItemEntity(JSONObject jsonObj) throws JSONException {
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        StickerGatherItemEntity stickerItem = null;
        List<StickerGatherItemEntity> stickerItems = new ArrayList<StickerGatherItemEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject postJsonObj = jsonArray.getJSONObject(i);
            String id = postJsonObj.optString("id");
            JSONObject authorObj = postJsonObj.getJSONObject("author");
            String name = JsonUtil.getString(authorObj, "nickname");
            JSONObject imgObj = postJsonObj.getJSONObject("img");
            String filename = JsonUtil.getString(imgObj, "filename");
            boolean isGif = JsonUtil.getBoolean(imgObj, "isGif");
            boolean isLong = JsonUtil.getBoolean(imgObj, "isLong");
            int width = JsonUtil.getInt(imgObj, "width");
            int height = JsonUtil.getInt(imgObj, "height");
            int isLarge = imgObj.optInt("isLarge");
            int largeImgSize = imgObj.optInt("size");
            // the size only counts for large images
            if (isLarge <= 0) {
                largeImgSize = 0;
            }
            List<StickerEntity> stickerList = CommonItemParser.parseStickerList(imgObj);

            PostImgEntity imgEntity = new PostImgEntity(filename, isGif, isLong, width, height, largeImgSize, stickerList);

            stickerItem = new StickerGatherItemEntity(id, name, imgEntity);

            if (stickerItem != null) {
                stickerItems.add(stickerItem);
            }
        }
        return stickerItems;
    }

    /**
     * Fetches one sticker's detail from a fixed endpoint, using the same readiness check and auth
     * parameters as the list request.
     */
    protected synchronized void stickerGatherDetailData(Context context, String id, final StickerGatherDetailDataCallback callback) {
        if (!isReady(context)) {
            if (callback != null) {
                callback.onFail(-1);
            }
            return;
        }
        NHttpRequestHelper<StickerGatherDetailEntity> helper = new NHttpRequestHelper<StickerGatherDetailEntity>(context, new NHttpRequestHelper.Callback<StickerGatherDetailEntity>() {

            @Override
            public void onSuccess(StickerGatherDetailEntity t) {
                // Unlike the list request, a null detail result is dropped without calling onFail,
                // so the caller gets no callback at all.
                if (t == null || callback == null) {
                    return;
                }
                callback.onSuccess(t);
            }

            @Override
            public void onError(int errorCode, JSONObject jsonObj) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }

            @Override
            public StickerGatherDetailEntity doParse(JSONObject jsonObj) throws JSONException {
                return parseStickerGather(jsonObj);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("id", id);
        helper.startGetting("/mobi/v6/sticker/detail.json", params);
    }

    /**
     * Reads everything from the nested "data" object. The constructor takes the identity, text and
     * image fields. The three setters then add the gather image and name, the poster info with its
     * leftTime, and the use-limit values (ownership, level, get-way, status).
     */
    private StickerGatherDetailEntity parseStickerGather(JSONObject jsonObject) throws JSONException {
        jsonObject = jsonObject.getJSONObject("data");
        String gatherId = JsonUtil.getString(jsonObject, "gatherId");
        String id = JsonUtil.getString(jsonObject, "id");
        String stickerName = JsonUtil.getString(jsonObject, "stickerName");
        String about = JsonUtil.getString(jsonObject, "about");
        String stickerImg = JsonUtil.getString(jsonObject, "stickerImg");
        String detail = JsonUtil.getString(jsonObject, "detail");
        String stickerBgImg = JsonUtil.getString(jsonObject, "stickerBgImg");
        String shortId = JsonUtil.getString(jsonObject, "shortId");
        String stickerLink = JsonUtil.getString(jsonObject, "stickerLink");

        StickerGatherDetailEntity stickerGatherDetail = new StickerGatherDetailEntity(gatherId, id, stickerName, about, stickerImg, detail, stickerBgImg, shortId, stickerLink);
        stickerGatherDetail.setGather(JsonUtil.getString(jsonObject, "img"), JsonUtil.getString(jsonObject, "name"));
        stickerGatherDetail.setPosterInfo(JsonUtil.getString(jsonObject, "poster"), JsonUtil.getString(jsonObject, "link"), JsonUtil.getLong(jsonObject, "leftTime"));
        stickerGatherDetail.setUseLimit(JsonUtil.getBoolean(jsonObject, "isOwn"), JsonUtil.getInt(jsonObject, "level"), JsonUtil.getInt(jsonObject, "getWay"), JsonUtil.getInt(jsonObject, "status"));

        return stickerGatherDetail;
    }

    /**
     * onSuccess receives one page plus the hot and overall totals, the has-more flag and the
     * cursor for the next page. onFail receives -1 for no network or an empty result, and
     * otherwise the request helper's error code.
     */
    public interface StickerGatherDataCallback {

        public void onSuccess(List<StickerGatherItemEntity> stickerItems, long hotSize, long allSize, boolean isHasMore, String track);

        public void onFail(int errorCode);
    }

    /**
     * onFail receives -1 when the network is unavailable, and otherwise the request helper's error
     * code.
     */
    public interface StickerGatherDetailDataCallback {

        public void onSuccess(StickerGatherDetailEntity entity);

        public void onFail(int errorCode);
    }
}
