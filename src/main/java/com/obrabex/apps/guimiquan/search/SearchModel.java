/*
 * Fetches search data over HTTP, turns the JSON responses into row objects for the search list,
 * and keeps a short keyword history. Each search method sends the account's auth and pauth values
 * with the keyword and lets the request helper call doParse on the response. The parsed list then
 * goes to the caller's Callback, while doParse also stores the highlight words and, for
 * single-category searches, the track id in fields that onSuccess reads back. The combined search
 * builds one flat list of header, items and optional more row per category. The user, topic and
 * post searches return a single category and replace the list that getList exposes.
 */
package com.obrabex.apps.guimiquan.search;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchKeywordEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchMoreEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchTagEntity;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel {
    /**
     * _trackId and _words are written inside doParse and read by the matching onSuccess, so they
     * hold the values from whichever response was parsed last; overlapping requests share them.
     */
    private String _trackId;
    private String[] _words;
    /**
     * Replaced, not appended to, by each single-category search. The combined search leaves it
     * untouched, so getList returns the last user, topic or post result, or an empty list before
     * any.
     */
    private List<Object> _list = new ArrayList<Object>();
    private SolifyArrayList<String> _historyList;

    public SearchModel(Context context) {
        // The limit 3 passed here matches the cap enforced in addSearchHistory.
        _historyList = new SolifyArrayList<String>(context, "multi_search_history", 3);
    }

    public List<Object> getList() {
        return _list;
    }

    public List<String> getSearchHistoryList() {
        return _historyList;
    }

    /**
     * Keeps at most three keywords, newest first and without duplicates. For example, adding b to
     * [a, b, c] removes b to give [a, c], then inserts it first as [b, a, c]. Adding d to [a, b,
     * c] drops the last entry c and gives [d, a, b].
     */
    public void addSearchHistory(String keyword) {
        if (_historyList.contains(keyword)) {
            _historyList.remove(keyword);
        }
        if (_historyList.size() >= 3) {
            // This is remove(int), dropping the oldest entry by index, while the call above is
            // remove(Object) and removes the matching string.
            _historyList.remove(_historyList.size() - 1);
        }
        _historyList.add(0, keyword);
    }

    /**
     * words are the highlight words from the response. trackId is the response's track for
     * single-category searches; the combined search does not pass a response track.
     */
    public interface Callback {
        void onSucc(List<Object> list, String[] words, String trackId);

        void onError(int error);
    }

    /**
     * Calls the combined endpoint. doParse reads wordList into _words and the three arrays of the
     * data object, and the result goes through parseMultiList. A missing key makes getJSONArray,
     * getJSONObject or getInt throw JSONException out of doParse.
     */
    public void search(Context context, String keyword, final Callback l) {
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("keyword", keyword);
        NHttpRequestHelper<List<Object>> httpRequestHelper = new NHttpRequestHelper<List<Object>>(context,
                new NHttpRequestHelper.Callback<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> list) {
                        // A null listener is allowed; the result is then dropped.
                        if (null != l) {
                            l.onSucc(list, _words, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jo) {
                        if (null != l) {
                            l.onError(errorCode);
                        }
                    }

                    @Override
                    public List<Object> doParse(JSONObject json) throws JSONException {
                        JSONArray jaWords = json.getJSONArray("wordList");
                        _words = new String[jaWords.length()];
                        for (int i = 0; i < jaWords.length(); i++) {
                            _words[i] = jaWords.getString(i);
                        }
                        JSONObject jo = json.getJSONObject("data");
                        JSONArray jaUserList = jo.getJSONArray("userList");
                        JSONArray jaThreadList = jo.getJSONArray("threadList");
                        JSONArray jaTopicList = jo.getJSONArray("topicList");
                        List<Object> topicList = parseTopic(jaTopicList);
                        List<Object> postList = parsePost(jaThreadList);
                        List<Object> userList = paraseUserList(jaUserList);
                        // Only the value 1 means more results exist; any other integer counts as
                        // false.
                        boolean moreTopic = jo.getInt("moreTopic") == 1 ? true : false;
                        boolean morePost = jo.getInt("moreThread") == 1 ? true : false;
                        boolean moreUser = jo.getInt("moreUser") == 1 ? true : false;
                        // Passed as users, posts, topics to match parseMultiList's parameter
                        // order, though the result is laid out with topics first.
                        List<Object> result = parseMultiList(userList, postList, topicList, moreUser, morePost,
                                moreTopic);
                        return result;
                    }
                });
        httpRequestHelper.startGetting("/mobi/v7/search/multi.json", params);
    }

    /**
     * Sends the caller's track with the keyword. doParse replaces _list with the users, refreshes
     * _words and stores the response's track in _trackId, which onSuccess returns with the list.
     */
    public void searchUser(Context context, String keyword, String track, final Callback l) {
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("keyword", keyword);
        params.put("track", track);
        NHttpRequestHelper<List<Object>> httpRequestHelper = new NHttpRequestHelper<List<Object>>(context,
                new NHttpRequestHelper.Callback<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> list) {
                        if (null != l) {
                            l.onSucc(list, _words, _trackId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jo) {
                        if (null != l) {
                            l.onError(errorCode);
                        }
                    }

                    @Override
                    public List<Object> doParse(JSONObject json) throws JSONException {
                        JSONArray ja = json.getJSONArray("data");
                        _list = paraseUserList(ja);
                        JSONArray jaWords = json.getJSONArray("wordList");
                        _words = new String[jaWords.length()];
                        for (int i = 0; i < jaWords.length(); i++) {
                            _words[i] = jaWords.getString(i);
                        }
                        _trackId = json.getString("track");
                        return _list;
                    }
                });
        httpRequestHelper.startGetting("/mobi/v6/search/user.json", params);
    }

    /**
     * Same flow as searchUser but for topics. Entries CommonItemParser cannot parse are dropped,
     * so the list can be shorter than the data array.
     */
    public void searchTopic(Context context, String keyword, String track, final Callback l) {
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("keyword", keyword);
        params.put("track", track);
        NHttpRequestHelper<List<Object>> httpRequestHelper = new NHttpRequestHelper<List<Object>>(context,
                new NHttpRequestHelper.Callback<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> list) {
                        if (null != l) {
                            l.onSucc(list, _words, _trackId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jo) {
                        if (null != l) {
                            l.onError(errorCode);
                        }
                    }

                    @Override
                    public List<Object> doParse(JSONObject json) throws JSONException {
                        JSONArray ja = json.getJSONArray("data");
                        _list = parseTopic(ja);
                        JSONArray jaWords = json.getJSONArray("wordList");
                        _words = new String[jaWords.length()];
                        for (int i = 0; i < jaWords.length(); i++) {
                            _words[i] = jaWords.getString(i);
                        }
                        _trackId = json.getString("track");
                        return _list;
                    }
                });
        httpRequestHelper.startGetting("/mobi/v6/search/topic_only.json", params);
    }

    /**
     * Same flow for posts on the thread-only endpoint, with each entry parsed by
     * CommonItemParser.parseEntity.
     */
    public void searchPost(Context context, String keyword, String track, final Callback l) {
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("keyword", keyword);
        params.put("track", track);
        NHttpRequestHelper<List<Object>> httpRequestHelper = new NHttpRequestHelper<List<Object>>(context,
                new NHttpRequestHelper.Callback<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> list) {
                        if (null != l) {
                            l.onSucc(list, _words, _trackId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jo) {
                        if (null != l) {
                            l.onError(errorCode);
                        }
                    }

                    @Override
                    public List<Object> doParse(JSONObject json) throws JSONException {
                        JSONArray ja = json.getJSONArray("data");
                        JSONArray jaWords = json.getJSONArray("wordList");
                        _words = new String[jaWords.length()];
                        for (int i = 0; i < jaWords.length(); i++) {
                            _words[i] = jaWords.getString(i);
                        }
                        _list = parsePost(ja);
                        _trackId = json.getString("track");
                        return _list;
                    }
                });
        httpRequestHelper.startGetting("/mobi/v7/search/thread_only.json", params);
    }

    /**
     * Entries for which parseTopic returns null are skipped, so an empty or fully unparsable array
     * yields an empty list, which parseMultiList treats as no topic section.
     */
    private List<Object> parseTopic(JSONArray ja) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            TopicItemEntity topicEntity = CommonItemParser.parseTopic(jo);
            if (topicEntity != null) {
                list.add(topicEntity);
            }

        }
        return list;
    }

    /**
     * Null results from parseEntity are skipped in the same way.
     */
    private List<Object> parsePost(JSONArray ja) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            BaseItemEntity entity = CommonItemParser.parseEntity(jo);
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * id, name, icon and about are required, and a missing one throws JSONException for the whole
     * response. guimiId and homeStatus fall back to the defaults given to optString and optInt.
     */
    private List<Object> paraseUserList(JSONArray ja) throws JSONException {
        List<Object> userList = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            UserEntity entity = new UserEntity(jo.getString("id"), jo.getString("name"), jo.getString("icon"),
                    jo.getString("about"), jo.optString("guimiId", ""), jo.optInt("homeStatus", 0));
            userList.add(entity);
        }
        return userList;
    }

    /**
     * Lays out sections as topics, users, then posts. Each section is a tag header, its items, and
     * a SearchMoreEntity only when its flag is set; the number identifies the category (2 topics,
     * 0 users, 1 posts). For example, two topics with moreTopic, no users and one post without
     * morePost give [tag, topic, topic, more(2), tag, post], six rows. A null or empty list drops
     * its whole section, more row included.
     */
    private List<Object> parseMultiList(List<Object> userList, List<Object> postList, List<Object> topicList,
            boolean moreUser, boolean morePost, boolean moreTopic) {
        List<Object> result = new ArrayList<Object>();
        if (topicList != null && topicList.size() > 0) {
            result.add(new SearchTagEntity("圈子"));
            result.addAll(topicList);
            if (moreTopic) {
                result.add(new SearchMoreEntity(2));
            }
        }
        if (userList != null && userList.size() > 0) {
            result.add(new SearchTagEntity("蜜友"));
            result.addAll(userList);
            if (moreUser) {
                result.add(new SearchMoreEntity(0));
            }
        }
        if (postList != null && postList.size() > 0) {
            result.add(new SearchTagEntity("帖子"));
            result.addAll(postList);
            if (morePost) {
                result.add(new SearchMoreEntity(1));
            }
        }
        return result;
    }

    public interface KeyworkCallback {
        public void onSucc(List<SearchKeywordEntity> keywordList);

        public void onError(int error);
    }

    /**
     * No auth is sent. The callback is used without a null check, so it must be non-null.
     */
    public void getSearchKeywork(Context context, final KeyworkCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        NHttpRequestHelper<List<SearchKeywordEntity>> httpRequestHelper = new NHttpRequestHelper<List<SearchKeywordEntity>>(
                context, new NHttpRequestHelper.Callback<List<SearchKeywordEntity>>() {
                    @Override
                    public void onSuccess(List<SearchKeywordEntity> list) {
                        callback.onSucc(list);
                    }

                    @Override
                    public void onError(int errorCode, JSONObject jo) {
                        callback.onError(errorCode);
                    }

                    @Override
                    public List<SearchKeywordEntity> doParse(JSONObject json) throws JSONException {
                        return parseSearchKeyworkList(json);
                    }
                });
        httpRequestHelper.startGetting("/mobi/v6/search/hot_word_list.json", params);
    }

    /**
     * optString is used, so a missing id or word does not throw; only a missing data array or a
     * non-object element does.
     */
    private List<SearchKeywordEntity> parseSearchKeyworkList(JSONObject json) throws JSONException {
        List<SearchKeywordEntity> searchKeywordList = new ArrayList<SearchKeywordEntity>();
        JSONArray jsonArr = json.getJSONArray("data");
        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            String id = jsonObj.optString("id");
            String word = jsonObj.optString("word");
            searchKeywordList.add(new SearchKeywordEntity(id, word));
        }

        return searchKeywordList;
    }

    /**
     * The helper gets no callback, so the outcome is not reported. Auth values are added only when
     * logged in, and the id is always sent.
     */
    public void reportKeywordClick(Context context, String id) {
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", id);
        NHttpRequestHelper<String> httpRequestHelper = new NHttpRequestHelper<String>(context, null);
        httpRequestHelper.startGetting("/mobi/v6/search/hot_word_click_report.json", params);
    }
}
