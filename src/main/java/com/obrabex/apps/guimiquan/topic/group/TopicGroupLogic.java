/*
 * Loads topic lists for numbered topic groups page by page, and keeps the list of groups
 * themselves in local preferences. getData remembers a paging cursor ("track") for each group id
 * in _trackMap, which the refresh checks read. It stores a new cursor only when the caller's
 * Callback accepts a page. getGroupItems reads the cached group config, falling back to a bundled
 * asset, and drops the cache whenever the app's version code rises. checkConfig refreshes that
 * cache on a background thread when the stored update date is earlier than today.
 */
package com.obrabex.apps.guimiquan.topic.group;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupLogic{

    private final static String  TAG                        = TopicGroupActivity.class.getSimpleName();    
    
    /**
     * Group id to the cursor returned with the last accepted page; a missing key means the group
     * has no accepted page yet.
     */
    private Map<String, String> _trackMap;
    private Activity            _activity;
    private LoginBusiness       _loginBusiness;
    /**
     * Set from the latest parsed response and handed to the callback with that page; it is shared
     * by all groups.
     */
    private boolean             _hasMore = true;                                        
    
    public TopicGroupLogic(Activity activity){  
        _activity = activity;
        _trackMap = new HashMap<String, String>();           
        _loginBusiness = new LoginBusiness(activity);       
    }   
    
    /**
     * isFirstPage only decides whether an empty cursor is sent. The callback's third argument
     * comes from whether a cursor was stored for this group before the request, not from
     * isFirstPage.
     */
    protected void getData(boolean isFirstPage, final String groupId, final Callback callback) {
        String track = _trackMap.get(groupId);
        // Read before the request is sent, so a page that arrives later still reports the state at
        // the time of the call.
        final boolean isTrackEmpty = TextUtils.isEmpty(track);
        
        NHttpRequestHelper<JSONObject> helper = new NHttpRequestHelper<JSONObject>(_activity,
                new NHttpRequestHelper.Callback<JSONObject>() {
                    
                    @Override
                    public JSONObject doParse(JSONObject json) throws JSONException {                                               
                        return json;
                    }

                    @Override
                    public void onError(int errCode, JSONObject errorInfoObj) {
                        // A reply that arrives after the screen has closed is dropped without
                        // calling back.
                        if (null == _activity || _activity.isFinishing()) {
                            return;
                        }                        
                        callback.onFailed();                        
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        if (null == _activity || _activity.isFinishing()) {
                            return;
                        }
                        List<TopicItemEntity> topicList = null;
                        String newTrack = null;
                        try {                        
                            topicList = parseTopicList(json, groupId);
                            newTrack = JsonUtil.getString(json, "track");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both a failed parse and a response without a cursor are reported as one
                        // failure, and the stored cursor is left unchanged.
                        if (null == topicList || null == newTrack) {                            
                            callback.onFailed();
                            return;
                        }                        
                        // The cursor moves forward only when the caller accepts the page, so a
                        // rejected page can be asked for again with the old cursor.
                        boolean isSucc = callback.onSuccess(topicList, _hasMore, isTrackEmpty);
                        if (isSucc) {
                            _trackMap.put(groupId, newTrack);
                        }                        
                    }
            
        });

        Map<String, String> params = new HashMap<String, String>();
        // Account credentials are added only for a logged-in user; anonymous requests go out
        // without them.
        if (_loginBusiness.isLogon()) {       
            params.put("auth", _loginBusiness.getAccount().getAuth());
            params.put("pauth", _loginBusiness.getAccount().getPauth());
        }
        params.put("groupId", groupId);
        params.put("track", isFirstPage ? "" : track);       
        
        if (null == _activity || _activity.isFinishing()) {
            return;
        }
        helper.startGetting("/mobi/v6/topic/group_topic_list.json", params);
    }
    
    private List<TopicItemEntity> parseTopicList(JSONObject json, String groupId) throws JSONException {
        List<TopicItemEntity> topicList = new ArrayList<TopicItemEntity>();
        // Updated before the items are parsed, so a parse that then throws still leaves the new
        // flag in place.
        _hasMore = JsonUtil.getBoolean(json, "hasMore");
        JSONArray items = json.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            TopicItemEntity entity = CommonItemParser.parseTopic(item);
            topicList.add(entity);
        }
        return topicList;
    }

    /**
     * The tab position is turned into a string and used as the group id key. For example, position
     * 3 matches only a cursor stored by getData with groupId "3".
     */
    protected boolean needToRefresh(int tabPosition) {      
        String groupId = String.valueOf(tabPosition);        
        return ! (_trackMap.keySet().contains(groupId));        
    }

    /**
     * Every group's cursor is removed, not only the one for the given tab, so each group counts as
     * needing a refresh afterwards.
     */
    protected void clearRefreshRecord(int tabPosition) {  
        _trackMap.clear();
    }
    
    interface Callback {
        boolean onSuccess(List<TopicItemEntity> topicList, boolean hasMore, boolean isFirstPage);
        void onFailed();
    }
    
    public List<TopicGroupItem> getGroupItems() {
        SharedPreferences sp = _activity.getSharedPreferences("topic_group_config", 0);
        int configVersion = sp.getInt("config_version", 0);
        int currVersion = GmqUtil.getVersionCode(_activity);

        // When the app's version code is higher than the one recorded, the cached items and their
        // date are removed. The next checkConfig then sees the default date "0" and fetches again.
        if (configVersion < currVersion) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("items");
            editor.remove("items_update_date");
            editor.putInt("config_version", currVersion);
            editor.commit();
        }
        
        String defConfig = GmqUtil.getStringFromAssetsFile(_activity, "topic_group_config.json");
        // The bundled asset is used when nothing is cached, and again below when the cached text
        // yields no groups.
        String config = sp.getString("items", defConfig);
        SwitchLogger.d(TAG, "update config : \n" + config);
        
        List<TopicGroupItem> items = parseGroupItems(config);
        if (items.size() == 0) {
            items = parseGroupItems(defConfig);
        }
        return items;
    }

    /**
     * Returns an empty list, never a partial one, when ret is not 0 or any entry fails to parse.
     * getGroupItems treats that empty result as a sign to fall back.
     */
    private List<TopicGroupItem> parseGroupItems(String config) {
        List<TopicGroupItem> items = new ArrayList<TopicGroupItem>();
        try {
            JSONObject json = new JSONObject(config);
            int ret = json.getInt("ret");
            if (ret != 0) {
                return new ArrayList<TopicGroupItem>();
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray topicGroup = data.getJSONArray("topic_group");
            int len = topicGroup.length();
            for (int i = 0; i < len; ++ i) {
                JSONObject item = topicGroup.getJSONObject(i);
                int id = item.getInt("id");
                String name = item.getString("name");
                items.add(new TopicGroupItem(id, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<TopicGroupItem>();
        }
        return items;
    }

    protected boolean checkConfig() {
        if (null == _activity) {
            return false;
        }
        SharedPreferences sp = _activity.getSharedPreferences("topic_group_config", 0);
        String lastDate = sp.getString("items_update_date", "0");
        String today = GmqUtil.getDate(0);
        SwitchLogger.d(TAG, "update config : lastdate=" + lastDate + ";today=" + today);

        // Compares the dates as strings, so this relies on getDate's format sorting in date order.
        // A true result means a fetch was started, not that it finished.
        if (today.compareTo(lastDate) <= 0) {
            return false;
        }else {
            loadConfig(sp.edit());
            return true;
        }        
    } 
   
    
    /**
     * The editor is created on the caller's thread but committed on the new thread after the
     * blocking post. The whole response text is stored only when its ret is 0, so parseGroupItems
     * can read it later. Any exception, including a null or malformed response, leaves the cache
     * as it was.
     */
    private void loadConfig(final SharedPreferences.Editor editor) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channel", GmqUtil.getInstallChannel(_activity));
                params.put("version", ActivityUtil.getCurrentVersionName(_activity));
                params.put("type", "8192");
                String response = GmqHttpUtil.post(_activity, "/mobi/v4/config/latest.json", params);

                try {
                    JSONObject json = new JSONObject(response);
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        editor.putString("items", response);
                        editor.putString("items_update_date", GmqUtil.getDate(0));
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
    
   
}
