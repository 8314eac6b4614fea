/*
 * Requests the hot topic ranking from "/mobi/v6/topic/hottest_list.json" through
 * NHttpRequestHelper and turns the JSON into a list of PostRankingEntity. doParse stores the
 * response's track and hasMore before parsing. The track stays in the model and is sent with the
 * next request that is not a refresh, while hasMore is passed to the caller's callback together
 * with the parsed list. Results are dropped when the activity is null or finishing.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRankingModel {

    interface Callback {
        void onSuccess(List<PostRankingEntity> dataList, boolean hasMore);
        void onError();
    }

    private Activity activity;
    /**
     * Starts empty and is overwritten by every parsed response, including refreshes, so a getMore
     * after a refresh continues from the refreshed page.
     */
    private String track = "";

    PostRankingModel(Activity activity) {
        this.activity = activity;
    }

    void getData(final boolean isRefresh, final Callback callback) {
        NHttpRequestHelper<List<PostRankingEntity>> helper = new NHttpRequestHelper<List<PostRankingEntity>>(activity,
                new NHttpRequestHelper.Callback<List<PostRankingEntity>>() {

                    // Belongs to one request: it is set in doParse and read in onSuccess of that
                    // same request.
                    private boolean hasMore;
                    @Override
                    public void onSuccess(List<PostRankingEntity> data) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return ;
                        }
                        callback.onSuccess(data, hasMore);
                    }

                    @Override
                    public void onError(int hasFavor, JSONObject obj) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return ;
                        }
                        callback.onError();
                    }

                    @Override
                    public List<PostRankingEntity> doParse(JSONObject jsonObj) throws JSONException {
                        track = JsonUtil.getString(jsonObj, "track");
                        hasMore = JsonUtil.getBoolean(jsonObj, "hasMore");
                        return parse(jsonObj);
                    }
                });
        String url = "/mobi/v6/topic/hottest_list.json";

        Map<String, String> params = new HashMap<String, String>();
        // A refresh sends an empty track, which restarts paging; otherwise the track from the last
        // response is sent.
        params.put("track", isRefresh ? "" : track);
        helper.startGetting(url, params);
    }

    /**
     * Each element of "data" becomes one section. The topic is parsed from the element itself and
     * the posts from its optional "latestFollows" array. An element without that array still
     * produces a section, with an empty post list.
     */
    private List<PostRankingEntity> parse(JSONObject json) throws JSONException {
        List<PostRankingEntity> list = new ArrayList<PostRankingEntity>();
        JSONArray array = json.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            json = array.getJSONObject(i);
            TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(json);
            List<PostItemBaseEntity> postList = new ArrayList<PostItemBaseEntity>();
            if (json.has("latestFollows")) {
                JSONArray followsArray = json.getJSONArray("latestFollows");
                for (int j = 0; j < followsArray.length(); j++) {
                    postList.add(CommonItemParser.parsePost(followsArray.getJSONObject(j)));
                }
            }
            PostRankingEntity entity = new PostRankingEntity(topicItemEntity, postList);
            list.add(entity);
        }
        return list;
    }

}
