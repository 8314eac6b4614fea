/*
 * Builds and sends the hairstyle feature's server requests and parses their JSON replies into
 * entities. Each request method creates a fresh helper with the activity. Methods based on
 * HttpRequestHelper pass the caller's callback straight through. Methods based on
 * NHttpRequestHelper wrap it: doParse uses this model's parsers, and the result goes out through
 * Callback or TopicCallback only while the activity is neither null nor finishing. LoginBusiness
 * state decides whether auth fields are added, and the search history list is kept at three
 * entries, newest first.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美发模型
 */
public class HairstyleModel {

    private Activity activity;
    /**
     * Singleton from LoginBusiness.getInstance, read on each request for the login state and the
     * account tokens.
     */
    private LoginBusiness loginBusiness;

    public HairstyleModel(Activity activity) {
        this.activity = activity;
        loginBusiness = LoginBusiness.getInstance();
    }
    
    List<String> getHistoryList() {
        // Returns a new SolifyArrayList under the key "hairstyle_search_history" with the value 3,
        // which matches the cap that addSearchHistory keeps.
        return new SolifyArrayList<String>(activity, "hairstyle_search_history", 3);
    }

    /**
     * Moves searchKey to the front of list in place, dropping any earlier copy, then the last
     * entry if three are still held. For example, [a, b, c] plus d gives [d, a, b], while [a, b,
     * c] plus b gives [b, a, c], since removing the copy already makes room.
     */
    void addSearchHistory(List<String> list, String searchKey) {
        if(list.contains(searchKey)) {
            list.remove(searchKey);
        }

        if(list.size() >= 3) {
            list.remove(list.size() - 1);
        }
        list.add(0, searchKey);
    }

    interface Callback {// 搜索的回调
        void onSuccess(List<HairstyleItemEntity> hairstyleList, boolean hasMore, String track);
        void onError();
    }
    interface TopicCallback {// 推荐话题的回调
        void onSuccess(List<FindToolsTopicItemEntity> hairstyleList);
        void onError();
    }

    /**
     * Requests the hot article list with no parameters; the caller's callback receives the reply
     * unparsed by this model.
     */
    public void getHotStyle(HttpRequestHelper.Callback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        helper.startGetting("/mobi/v6/hairstyle/article_list.json", params);
    }

    public void getCategyList(String categyStr,String beforeId,HttpRequestHelper.Callback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("cate", categyStr);
        // cate is always sent, but beforeid is left out when null, so a first request carries only
        // the category.
        if(beforeId != null) {
            params.put("beforeid", beforeId);
        }
        helper.startGetting("/mobi/v6/hairstyle/article_category_get.json", params);
    }

    public void getDetailList(String id,HttpRequestHelper.Callback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        // Auth tokens are added only when logged in, so a detail can also be fetched without an
        // account.
        if(loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", id);
        helper.startGetting("/mobi/v6/hairstyle/article_detail.json", params);
    }

    public void onCollect(String id, boolean isCollect, HttpRequestHelper.Callback callback) {
        String url;
        // isCollect picks the endpoint, true to add a collection and false to remove it; both
        // requests take the same parameters.
        if(isCollect) {
            //收藏
            url = "/mobi/v6/hairstyle/article_collect_add.json";
        }
        else {
            //取消收藏
            url = "/mobi/v6/hairstyle/article_collect_del.json";
        }
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        // Unlike getDetailList, this method makes no isLogon check, so callers must invoke it only
        // while logged in.
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("id", id);
        helper.startGetting(url, params);
    }

    void getSearchResult(String searchKey, String track, final Callback callback) {
        // The anonymous callback has its own track and hasMore fields. doParse fills them from the
        // reply and onSuccess passes them on, so the helper must run doParse before onSuccess. If
        // doParse never set them, onSuccess would report "" and true.
        NHttpRequestHelper helper = new NHttpRequestHelper<List<HairstyleItemEntity>>(activity, new NHttpRequestHelper.Callback<List<HairstyleItemEntity>>() {

            private String track = "";
            private boolean hasMore = true;

            @Override
            public void onSuccess(List<HairstyleItemEntity> data) {
                // Drops the result once the activity is gone or finishing, so the caller's
                // callback is not run for a closed screen.
                if(activity == null || activity.isFinishing()) {
                    return;
                }

                callback.onSuccess(data, hasMore, track);
            }

            @Override
            public void onError(int eCode, JSONObject rsp) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                callback.onError();
            }

            @Override
            public List<HairstyleItemEntity> doParse(JSONObject rsp) throws JSONException {
                track = JsonUtil.getString(rsp, "track");
                hasMore = JsonUtil.getBoolean(rsp, "hasMore");
                return parseList(rsp);
            }

        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", searchKey);
        // Here track is the method parameter, not the anonymous callback's field of the same name.
        params.put("track", track);
        helper.startGetting("/mobi/v6/hairstyle/article_search.json", params);
    }

    void getTestResult(String categoryStr, final Callback callback) {
        NHttpRequestHelper helper = new NHttpRequestHelper<List<HairstyleItemEntity>>(activity, new NHttpRequestHelper.Callback<List<HairstyleItemEntity>>() {

            @Override
            public void onSuccess(List<HairstyleItemEntity> data) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }

                // This endpoint reports no paging, so hasMore is always false and track is always
                // null.
                callback.onSuccess(data, false, null);
            }

            @Override
            public void onError(int eCode, JSONObject rsp) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                callback.onError();
            }

            @Override
            public List<HairstyleItemEntity> doParse(JSONObject rsp) throws JSONException {
                return parseList(rsp);
            }

        });
        Map<String, String> params = new HashMap<String, String>();
        // Sent under the key "cateStr", whereas getCategyList uses "cate".
        params.put("cateStr", categoryStr);
        helper.startGetting("/mobi/v6/hairstyle/article_recommend.json", params);
    }

    void getRecommendTopic(final TopicCallback callback) {
        NHttpRequestHelper helper = new NHttpRequestHelper<List<FindToolsTopicItemEntity>>(activity, new NHttpRequestHelper.Callback<List<FindToolsTopicItemEntity>>() {

            @Override
            public void onSuccess(List<FindToolsTopicItemEntity> data) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(int eCode, JSONObject rsp) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                callback.onError();
            }

            @Override
            public List<FindToolsTopicItemEntity> doParse(JSONObject rsp) throws JSONException {
                // Topic replies are parsed from the "data" array by FindToolsTopicItemEntity, not
                // by parseList.
                return FindToolsTopicItemEntity.parseList(rsp.getJSONArray("data"));
            }

        });
        Map<String, String> params = new HashMap<String, String>();
        // 如果登录就带上认证信息
        if(loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("fid", "120");
        helper.startGetting("/mobi/v7/topic/scene_recommend.json", params);
    }

    /**
     * Turns the reply's "data" array into entities in the same order, and an empty array gives an
     * empty list. A missing "data" key, or any item lacking id, img, title or attention, throws
     * JSONException and fails the whole list.
     */
    public List<HairstyleItemEntity> parseList(JSONObject json) throws JSONException{

        List<HairstyleItemEntity> dataList = new ArrayList<HairstyleItemEntity>();
        JSONArray jsonArray = json.getJSONArray("data");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            dataList.add(parseEntity(item));
        }
        return dataList;
    }

    private HairstyleItemEntity parseEntity(JSONObject jsonObject) throws JSONException{
        HairstyleItemEntity hairstyleItemEntity = new HairstyleItemEntity();
        hairstyleItemEntity.setId(jsonObject.getString("id"));
        hairstyleItemEntity.setImg(jsonObject.getString("img"));
        hairstyleItemEntity.setTitle(jsonObject.getString("title"));
        // The server's "attention" field is stored as the hot factor that HairstyleItemView
        // displays.
        hairstyleItemEntity.setHotFactor(jsonObject.getString("attention"));
        return hairstyleItemEntity;
    }

    /**
     * Reads the "data" object's title, collectCount, iscollect (kept as a string), header and
     * content; a missing key throws JSONException.
     */
    public HairstyleDetailEntity parseDetailEntity(JSONObject json) throws JSONException{
        HairstyleDetailEntity hairstyleDetailEntity = new HairstyleDetailEntity();
        JSONObject jsonObject = json.getJSONObject("data");
        hairstyleDetailEntity.setTitle(jsonObject.getString("title"));
        hairstyleDetailEntity.setCollectCount(jsonObject.getInt("collectCount"));
        hairstyleDetailEntity.setIsCollect(jsonObject.getString("iscollect"));
        hairstyleDetailEntity.setHeader(parseDetailHeader(jsonObject.getJSONObject("header")));
        List<HairstyleDetailContentEntity> detailContentEntityList = new ArrayList<HairstyleDetailContentEntity>();
        JSONArray jsonArray = jsonObject.getJSONArray("content");
        // step counts only entries whose type is not 1, so text entries are numbered with images
        // skipped. For example, types [0, 1, 0, 1, 0] give steps 1, 2 and 3 on the three type-0
        // entries.
        int step = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            HairstyleDetailContentEntity entity = new HairstyleDetailContentEntity();
            entity.setType(jsonArray.getJSONObject(i).getInt("type"));
            entity.setDetail(jsonArray.getJSONObject(i).getString("detail"));
            // "ratio" is read only for type-1 entries, which HairstyleDetailListViewAdapter sizes
            // by it, so other entries need not include that key.
            if(entity.getType() == 1) {
                entity.setRatio(jsonArray.getJSONObject(i).getDouble("ratio"));
            }
            else {
                entity.setStep(++step);
            }
            detailContentEntityList.add(entity);
        }
        hairstyleDetailEntity.setContent(detailContentEntityList);
        return hairstyleDetailEntity;
    }
    /**
     * The header's ratio is always required here, unlike content, where only image entries read
     * one.
     */
    private HairDetailHeaderEntity parseDetailHeader(JSONObject jsonObject) throws JSONException{
        HairDetailHeaderEntity entity = new HairDetailHeaderEntity();
        entity.setDesc(jsonObject.getString("desc"));
        entity.setImg(jsonObject.getString("img"));
        entity.setRatio(jsonObject.getDouble("ratio"));
        return entity;
    }

}
