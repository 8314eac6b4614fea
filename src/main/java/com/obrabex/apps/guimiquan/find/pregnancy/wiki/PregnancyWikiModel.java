/*
 * Wraps the pregnancy wiki server calls: category article pages, keyword search pages, article
 * detail and collect toggling. Each method builds an NHttpRequestHelper with its own callback,
 * puts the request parameters in a string map and starts a GET on a fixed path. doParse turns the
 * response into entities, and the results go to the caller's callback interface. Every success and
 * error is dropped once the activity is null or finishing, so callers must not rely on hearing
 * back. Detail and collect requests add the login auth and pauth values only when the user is
 * logged on.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyWikiModel {
    /**
     * Passed to every request helper and checked before each callback, so results never reach a
     * finishing screen.
     */
    private Activity activity;
    private LoginBusiness loginBusiness;

    public PregnancyWikiModel(Activity activity){
        this.activity = activity;
        this.loginBusiness = LoginBusiness.getInstance();
    }

    /**
     * Fetches one page of articles in a category. track is the cursor from the previous page; the
     * list screen passes an empty string to request the first page.
     */
    void getArticleListData(String id, String track, final GetArticleListCallback callback){
        NHttpRequestHelper<List<PregnancyCourseEntity>> helper = new NHttpRequestHelper<List<PregnancyCourseEntity>>(activity, new NHttpRequestHelper.Callback<List<PregnancyCourseEntity>>() {
            // doParse fills these from the same response body, and onSuccess reads them, so the
            // cursor and has-more flag travel with the parsed list. Each call creates a fresh
            // callback object, so concurrent requests never share these fields.
            private String track;
            private boolean hasMore;

            @Override
            public void onSuccess(List<PregnancyCourseEntity> data) {
                // Drops the result if the screen is gone; the caller's callback is then never
                // invoked at all.
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onSuccess(data, hasMore, track);
            }

            @Override
            public void onError(int errorCode, JSONObject response) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onError();
            }

            @Override
            public List<PregnancyCourseEntity> doParse(JSONObject json) throws JSONException {
                track = JsonUtil.getString(json, "track");
                hasMore = JsonUtil.getBoolean(json, "hasMore");
                // getJSONArray throws JSONException when "data" is missing or is not an array, so
                // a malformed body fails parsing instead of yielding an empty page.
                JSONArray dataArray = json.getJSONArray("data");
                List<PregnancyCourseEntity> dataList = PregnancyCourseEntity.parseList(dataArray);
                return dataList;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("track", track);
        helper.startGetting("/mobi/v6/gestation/article_category.json", params);
    }

    /**
     * Uses the same paging and parsing as getArticleListData, but is keyed by a search keyword and
     * sent to the search path.
     */
    void getSearchResult(String keyword, String track, final GetArticleListCallback callback){
        NHttpRequestHelper<List<PregnancyCourseEntity>> helper = new NHttpRequestHelper<List<PregnancyCourseEntity>>(activity, new NHttpRequestHelper.Callback<List<PregnancyCourseEntity>>() {
            private String track;
            private boolean hasMore;

            @Override
            public void onSuccess(List<PregnancyCourseEntity> data) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onSuccess(data, hasMore, track);
            }

            @Override
            public void onError(int errorCode, JSONObject response) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onError();
            }

            @Override
            public List<PregnancyCourseEntity> doParse(JSONObject json) throws JSONException {
                track = JsonUtil.getString(json, "track");
                hasMore = JsonUtil.getBoolean(json, "hasMore");
                JSONArray dataArray = json.getJSONArray("data");
                List<PregnancyCourseEntity> dataList = PregnancyCourseEntity.parseList(dataArray);
                return dataList;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("track", track);
        helper.startGetting("/mobi/v6/gestation/article_search.json", params);
    }

    /**
     * Loads one article with its content blocks; unlike the list calls, it forwards the error code
     * to the caller.
     */
    void getDetailData(String id, final GetArticleDetailCallback callback){
        NHttpRequestHelper<PregnancyWikiArticleDetailEntity> helper = new NHttpRequestHelper<PregnancyWikiArticleDetailEntity>(activity, new NHttpRequestHelper.Callback<PregnancyWikiArticleDetailEntity>() {
            @Override
            public void onSuccess(PregnancyWikiArticleDetailEntity data) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, JSONObject response) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onError(errorCode);
            }

            @Override
            public PregnancyWikiArticleDetailEntity doParse(JSONObject json) throws JSONException {
                return parseArticleDetailContent(json);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // When the user is logged out, only the id is sent, so the request carries no account
        // credentials.
        if(loginBusiness.isLogon()){
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", id);
        helper.startGetting("/mobi/v6/gestation/article_detail.json",params);
    }

    /**
     * Adds the article to the user's collection or removes it: isCollect true uses the add path
     * and false the delete path. doParse returns null, so there is no parsed payload.
     */
    void collectOrCancelCollect(String id, boolean isCollect, final CollectCallback callback){
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, JSONObject response) {
                if(activity == null || activity.isFinishing()){
                    return;
                }

                callback.onError(errorCode);
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        if(loginBusiness.isLogon()){
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", id);
        String life = isCollect?"/mobi/v6/gestation/article_collect_add.json":"/mobi/v6/gestation/article_collect_del.json";
        helper.startGetting(life, params);

    }

    /**
     * Builds the detail entity from the "data" object. A missing "data" or "content" makes
     * getJSONObject or getJSONArray throw, while the scalar fields are read through JsonUtil.
     */
    private PregnancyWikiArticleDetailEntity parseArticleDetailContent(JSONObject json) throws JSONException{
        PregnancyWikiArticleDetailEntity entity = new PregnancyWikiArticleDetailEntity();
        JSONObject dataObject = json.getJSONObject("data");
        entity.setId(JsonUtil.getString(dataObject, "id"));
        entity.setTitle(JsonUtil.getString(dataObject, "title"));
        entity.setReadCount(JsonUtil.getInt(dataObject, "views"));
        entity.setShareImg(JsonUtil.getString(dataObject, "img"));
        entity.setCollect(JsonUtil.getBoolean(dataObject, "isCollect"));

        JSONArray contentArray = dataObject.getJSONArray("content");
        List<PregnancyWikiArticleContentEntity> contentList= new ArrayList<PregnancyWikiArticleContentEntity>();
        // Keeps the server's block order, so the content list matches the array order. One
        // malformed block throws and aborts the whole parse.
        for(int i = 0,len = contentArray.length(); i < len; i++){
            PregnancyWikiArticleContentEntity contentEntity = parseContentEntity(contentArray.getJSONObject(i));
            contentList.add(contentEntity);
        }
        entity.setContentList(contentList);
        return entity;
    }

    private PregnancyWikiArticleContentEntity parseContentEntity(JSONObject json) throws JSONException{
        int type = JsonUtil.getInt(json, "type");
        String detail = JsonUtil.getString(json, "detail");
        double ratio = 0;
        // Only TYPE_PIC blocks carry a "ratio", which is then mandatory; all other types keep ratio
        // 0.
        if(type == PregnancyWikiArticleContentEntity.TYPE_PIC){
            ratio = json.getDouble("ratio");
        }

        PregnancyWikiArticleContentEntity entity = new PregnancyWikiArticleContentEntity(type, detail, ratio);
        return entity;
    }

    /**
     * Result contract for both list and search pages: the list, plus the has-more flag and the
     * cursor to pass back on the next request.
     */
    interface GetArticleListCallback{
        void onSuccess(List<PregnancyCourseEntity> dataList, boolean hasMore, String track);
        void onError();
    }

    interface GetArticleDetailCallback{
        void onSuccess(PregnancyWikiArticleDetailEntity entity);
        void onError(int errorCode);
    }

    interface CollectCallback{
        void onSuccess(Object o);
        void onError(int errorCode);

    }
}
