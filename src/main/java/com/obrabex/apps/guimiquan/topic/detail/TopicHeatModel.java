/*
 * Tracks, for each topic and day, whether the logged-in user has added heat to it, so a second
 * attempt on the same day sends no request. It is a process-wide singleton: init opens a key-value
 * store named after the login id, and heat and getHeatState do nothing useful until then. heat
 * checks getHeatState, marks the day's key as pending in an in-memory map, and sends a GET
 * request. On success, the value 1 is written to the store and the pending mark is removed.
 * getHeatState looks in the pending map first and then in the store, so a request still in flight
 * already counts as heated.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.storage.KvStorageCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicHeatModel {
    
    private static final String TAG = "TopicHeatModel";
    /**
     * Shared instance created lazily by getInstance; clean sets it back to null, after which init
     * must be called again.
     */
    private static TopicHeatModel instance = null;
    private String loginId;
    private Context context;
    private String auth;
    private String pauth;
    
    private KvStorage kvStorage;//用来存储
    /**
     * Pending marks, keyed like the store. A key stays here while its request runs, or for the
     * rest of the process after error 182.
     */
    private Map<String, Integer> modifyMap = new HashMap<String, Integer>();
    
    public static synchronized TopicHeatModel getInstance() {
        if(null == instance) {
            instance = new TopicHeatModel();
        }
        
        return instance;
    }
    
    private TopicHeatModel() {
    }
    
    /**
     * Returns early when loginId is null or empty, or equals the current one, so the store is
     * built once per account; a different loginId replaces the context, tokens and store.
     */
    public synchronized void init(Context context, String loginId, String auth, String pauth) {
        if(null == loginId || 0 >= loginId.length())
            return;
        if(null != this.loginId && this.loginId.equals(loginId))
            return;
        
        this.context = context;
        this.loginId = loginId;
        this.auth = auth;
        this.pauth = pauth;
        
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        // The login id suffix gives each account its own store, so one user's records never mark
        // another's topics as heated.
        kvStorage = new KvStorage(context, KvStorageCfg.TOPIC_HEAT_STORAGE + loginId, strategy);
    }
    
    /**
     *每天给话题添加人气，当天如果给同一个话题添加2次人气，一次有效 
     */
    public void heat(String topicId, CallBack callback) {
        // Called before init, it only logs; no request is sent and the callback is never invoked.
        if(null == kvStorage) {
            log("heat when storage has not init");
            return;
        }

        // Any value other than -1, whether pending or stored, means the topic was already heated
        // today, so the callback is not called either.
        if(-1 != getHeatState(topicId))
            return;
        
        String key = genStorageKey(topicId);
        // Marked before the request so a repeated tap, made before the response arrives, is
        // rejected at the state check above.
        modifyMap.put(key, 1);
        heatToNetWork(topicId, key, callback);
    }
    
    @SuppressLint("SimpleDateFormat")
    public String genStorageKey(String topicId) {
        // The key is the topic id followed directly by the device's local date in yyyy-MM-dd form,
        // so a new calendar day gives a new key and heat is allowed again.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        return topicId + formatter.format(new Date());
    }
    
    private void heatToNetWork(final String topicId, final String key,final CallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("id", topicId);
        new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                if(null != callback) {
                    // data is the Integer returned by doParse, unboxed here.
                    callback.onHeatSuccess((Integer)data);
                }
                // Only a successful request is persisted; on an error other than 182 (already
                // heated today) the entry is dropped from modifyMap, so heat can be tried again.
                commitAndDelModify(key, 1);
            }
            
            @Override
            public void onError(int resultCode) {
                // The pending mark is kept, so getHeatState keeps returning 1 in this process, but
                // nothing is written to the store.
                if(182 == resultCode) {
                    log("Heat topicId:" + topicId + " again");
                } else {
                    modifyMap.remove(key);
                }
            }
            
            @Override
            public Object doParse(JSONObject jsonData) throws JSONException {
                // optInt gives 0 when "coin" is absent; getJSONObject throws JSONException when
                // "data" is missing.
                return jsonData.getJSONObject("data").optInt("coin");
            }
        }).startGetting("/mobi/v6/topic/heat_add.json", params);
    }
    
    private void commitAndDelModify(String key, int value) {
        // Written before the mark is removed, so at every point the key is found in either the map
        // or the store.
        commit(key, value);
        modifyMap.remove(key);
    }
    
    private void commit(String key, int value) {
        kvStorage.set(key, String.valueOf(value));
    }
    
    private void log(String log) {
        SwitchLogger.d(TAG, log);
    }
    
    /**
     * -1 未添加
     */
    public int getHeatState(String topicId) {
        if(null == kvStorage)
            return -1;
        
        String key = genStorageKey(topicId);
        
        Integer value = modifyMap.get(key); 
        if(null != value)
            return value;
        
        String s = kvStorage.get(key);
        if(null == s)
            return -1;

        int ret = -1;
        try{
            ret = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            ret = -1;
        }
        
        return ret;
    }
    
    /**
     * The next getInstance builds an empty instance with no store.
     */
    public static synchronized void clean() {
        if(null == instance)
            return;
        instance = null;
    }
    
    public interface CallBack {
        void onHeatSuccess(int hotValue);
    }
}
