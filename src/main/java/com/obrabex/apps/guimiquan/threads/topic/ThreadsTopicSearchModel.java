/*
 * Fetches topic lists from three server endpoints: a keyword search, topics matched to a piece of
 * content, and recently used topics. Each public call first refreshes the auth and pauth fields
 * from the logged-in account and checks connectivity, failing with code 1 when offline. It then
 * starts a request through NHttpRequestHelper.startGetting, whose callback parses the JSON into
 * ThreadsTopicSearchEntity lists and passes the result to a caller-supplied interface. The
 * instance is a lazily created singleton, so the credential fields and the search track are shared
 * by all calls.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadsTopicSearchModel {

    private static ThreadsTopicSearchModel searchModel = null;

    private final String searchTopicUrl = "/mobi/v6/search/topic_only.json";
    private final String matchTopicUrl = "/mobi/v6/topic/topics_match_list.json";
    private final String recentlyTopicUrl = "/mobi/v6/my/topic_recently_use_list.json";
    /**
     * Overwritten on each public call by initLoginBusiness, then copied into that call's request
     * parameters.
     */
    private String auth = null;
    private String pauth = null;
    /**
     * Track from the most recently parsed search response, handed to the search callback. It lives
     * on the singleton, so all searches share it.
     */
    private String searchTrack = "";

    /**
     * Creates the instance on first use; later calls return the same one.
     */
    public static ThreadsTopicSearchModel getInstansce() {
        if (null == searchModel) {
            searchModel = new ThreadsTopicSearchModel();
        }
        return searchModel;
    }

    /**
     * Credentials are read before the connectivity check, so they are refreshed even when the call
     * then fails offline. Returns whether the device is connected.
     */
    private boolean initLoginBusiness(Activity activity) {
        Account account = LoginBusiness.getInstance().getAccount();
        auth = account.getAuth();
        pauth = account.getPauth();
        return NetUtil.isConnected(activity);
    }

    public interface SearchTopicCallback {
        public void onSuccess(List<ThreadsTopicSearchEntity> list,String track);

        /**
         * Code 1 means no network or a null parsed result; any other code comes from the request
         * helper's onError.
         */
        public void onFail(int which);
    }

    /**
     * The caller's track is sent as given and byTitle is fixed at "1". The track from the reply,
     * not the one passed in, reaches onSuccess.
     */
    public synchronized void searchTopic(Activity activity, String keyword, String track,
            final SearchTopicCallback callback) {
        boolean isConnectNet = initLoginBusiness(activity);
        if (!isConnectNet) {
            if (null != callback) {
                callback.onFail(1);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("track", track);
        params.put("keyword", keyword);
        params.put("byTitle","1");

        NHttpRequestHelper<List<ThreadsTopicSearchEntity>> helper = new NHttpRequestHelper<List<ThreadsTopicSearchEntity>>(
                activity, new NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>>() {
                    @Override
                    public void onSuccess(List<ThreadsTopicSearchEntity> responseObj) {
                        // A null parse result is reported as failure 1, the same code used when
                        // offline.
                        if (null == responseObj) {
                            if (null != callback) {
                                callback.onFail(1);
                            }
                            return;
                        }
                        if (null != callback) {
                            callback.onSuccess(responseObj,searchTrack);
                        }
                    }

                    @Override
                    public void onError(int error, JSONObject rst) {
                        if (null != callback) {
                            callback.onFail(error);
                        }
                    }

                    @Override
                    public List<ThreadsTopicSearchEntity> doParse(JSONObject rst) throws JSONException {
                    	// Stored before the list is parsed, and read afterwards in onSuccess when
                    	// the list is delivered.
                    	searchTrack = JsonParamAnalyze.getString(rst, "track");
                        return parseSearchTopic(rst);
                    }
                });

        helper.startGetting(searchTopicUrl, params);
    }

    /**
     * Expects "data" to be an array whose items carry "tid" and a nested "extra" object with
     * "topic", "img" and "focuses". getJSONArray and getJSONObject throw JSONException when those
     * keys are missing, so one malformed item fails the whole list. For example,
     * {"data":[{"tid":"7","extra":{"topic":"T","img":"u","focuses":3}}]} yields one entity with id
     * "7", title "T" and follow 3.
     */
    private List<ThreadsTopicSearchEntity> parseSearchTopic(JSONObject rst) throws JSONException {
        JSONArray dataArray = rst.getJSONArray("data");
        List<ThreadsTopicSearchEntity> responseObj = new ArrayList<ThreadsTopicSearchEntity>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject obj = dataArray.getJSONObject(i);
            String id = JsonParamAnalyze.getString(obj, "tid");
            JSONObject extra = obj.getJSONObject("extra");
            String title = JsonParamAnalyze.getString(extra, "topic");
            String imgUrl = JsonParamAnalyze.getString(extra, "img");
            // Read as an int and widened to long, unlike parseRecommendTopics, which reads a long.
            long follow = JsonParamAnalyze.getInt(extra, "focuses");
            responseObj.add(new ThreadsTopicSearchEntity(id, imgUrl, title,follow));
        }

        return responseObj;
    }

    public interface MatchTopicBaseCallback {
        public void onSuccess(List<ThreadsTopicSearchEntity> list);

        public void onFail(int which);
    }

    /**
     * Unlike the search callback, a null result ends here without calling either method of the
     * caller's interface.
     */
    private class MatchTopicCallback implements NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>> {
        private MatchTopicBaseCallback callback = null;

        public MatchTopicCallback(MatchTopicBaseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<ThreadsTopicSearchEntity> responseObj) {
            if (null == responseObj) {
                return;
            }
            if (null != callback) {
                callback.onSuccess(responseObj);
            }
        }

        @Override
        public void onError(int error, JSONObject rst) {
            if (null != callback) {
                callback.onFail(error);
            }
        }

        @Override
        public List<ThreadsTopicSearchEntity> doParse(JSONObject rst)
                throws JSONException {
            return parseRecommendTopics(rst);
        }

    }

    /**
     * Sends the content text with the credentials; the reply is parsed in the flat recommend
     * format.
     */
    public void matchTopics(Activity activity, String content, MatchTopicBaseCallback callback) {
        boolean isConnectNet = initLoginBusiness(activity);
        if (!isConnectNet) {
            if (null != callback) {
                callback.onFail(1);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("content", content);

        NHttpRequestHelper<List<ThreadsTopicSearchEntity>> helper = new NHttpRequestHelper<List<ThreadsTopicSearchEntity>>(
                activity, new MatchTopicCallback(callback));

        helper.startGetting(matchTopicUrl, params);
    }

    public interface RecommendTopicBaseCallback {
        public void onSuccess(boolean hasMore, String track, List<ThreadsTopicSearchEntity> topics);

        public void onFail(int errorType);
    }

    /**
     * A fresh instance is made per request, so track and hasMore start at "" and false each time.
     * They keep those defaults when the reply omits the keys.
     */
    private class RecommendTopicCallback implements NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>> {
        private RecommendTopicBaseCallback callback = null;
        private boolean hasMore = false;
        private String track = "";

        public RecommendTopicCallback(RecommendTopicBaseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<ThreadsTopicSearchEntity> responseObj) {
            if (null == responseObj) {
                return;
            }
            if (null != callback) {
                callback.onSuccess(hasMore, track, responseObj);
            }
        }

        @Override
        public void onError(int error, JSONObject rst) {
            if (null != callback) {
                callback.onFail(error);
            }
        }

        @Override
        public List<ThreadsTopicSearchEntity> doParse(JSONObject rst)
                throws JSONException {
            // Both keys are read before the list is parsed, so they are set by the time onSuccess
            // passes them on.
            if (rst.has("track")) {
                track = JsonParamAnalyze.getString(rst, "track");
            }
            if (rst.has("hasMore")) {
                hasMore = JsonParamAnalyze.getBoolean(rst, "hasMore");
            }
            return parseRecommendTopics(rst);
        }

    }

    /**
     * Sends track and count as given, both as strings, and reports the reply's hasMore and track
     * along with the topics.
     */
    public void recentlyTopics(Activity activity, String track, String count, RecommendTopicBaseCallback callback) {
        boolean isConnectNet = initLoginBusiness(activity);
        if (!isConnectNet) {
            if (null != callback) {
                callback.onFail(1);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("track", track);
        params.put("count", count);

        NHttpRequestHelper<List<ThreadsTopicSearchEntity>> helper = new NHttpRequestHelper<List<ThreadsTopicSearchEntity>>(
                activity, new RecommendTopicCallback(callback));

        helper.startGetting(recentlyTopicUrl, params);
    }

    /**
     * Shared by the match and recently-used replies. Each item is a flat object with "id", "img",
     * "title" and "focuses", unlike the nested search format. For example,
     * {"data":[{"id":"5","img":"u","title":"T","focuses":9}]} gives one entity with id "5" and
     * follow 9.
     */
    private List<ThreadsTopicSearchEntity> parseRecommendTopics(JSONObject rst) throws JSONException {
        List<ThreadsTopicSearchEntity> responseObj = new ArrayList<ThreadsTopicSearchEntity>();
        JSONArray dataArray = rst.getJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject obj = dataArray.getJSONObject(i);
            String id = JsonParamAnalyze.getString(obj, "id");
            String imgUrl = JsonParamAnalyze.getString(obj, "img");
            String title = JsonParamAnalyze.getString(obj, "title");
            long follow = JsonParamAnalyze.getLong(obj, "focuses");
            responseObj.add(new ThreadsTopicSearchEntity(id, imgUrl, title, follow));
        }
        return responseObj;
    }
}
