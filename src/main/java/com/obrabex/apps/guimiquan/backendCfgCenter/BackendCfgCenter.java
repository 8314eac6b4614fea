/*
 * Serves six kinds of backend configuration through one process-wide instance, with each kind
 * chosen by an int type from 1 to 6. get builds the request entity for the type and parses the
 * copy CfgMgr holds locally. It then either returns that copy, returns it and starts a refresh, or
 * fetches from the network when no parsable local copy exists. Both fetch paths unwrap the server
 * reply with cfgMgrOnResponse, parse with the same type switch, notify the change handler stored
 * under the entity's urlKey, and record a per-urlKey fetch time that drives the ten-minute
 * throttle.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

import android.content.Context;

import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.backendCfgCenter.fenHongBao.BackendCfgFenHongBao;
import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC;
import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.backendCfgCenter.search.BackendCfgSearch;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.task.CfgMgr;
import com.obrabex.libs.common.task.CfgMgr.UrlEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BackendCfgCenter {
    
    private static final String LOG_TAG = "BackendCfgCenter";
    
    /**
     * Minimum age, 600000 ms, that a cached config must pass before get triggers a refresh.
     */
    private static final long UPDATE_GAP = 10 * 60 * 1000; // 10分钟
    
    /**
     * Created lazily by getInstance, so the Context of the first caller is the one kept.
     */
    private static BackendCfgCenter _instance =  null;
    
    private Context _context = null;
    /**
     * Keyed by urlKey and holding the wall-clock time of the last successful fetch; it lives only
     * in memory, so a new instance treats every type as due.
     */
    private Map<String, Long> _lastUpdateTimeMap = null;
    private CfgMgr _cfgMgr = null;
    
    /**
     * One change handler per urlKey, where the first registration wins.
     */
    private Map<String, IBackendCfgUpdatedHandler> _cfgUpdatedHandlerMap = null;
    
    private BackendCfgCenter(Context context){
        _context = context;
        _lastUpdateTimeMap = new HashMap<String, Long>();
        _cfgMgr = CfgMgr.getInstance(_context.getApplicationContext());
        
        _cfgUpdatedHandlerMap = new HashMap<String, IBackendCfgUpdatedHandler>();
    }
    
    /**
     * Only the first call uses its context; later calls ignore the argument and return the same
     * instance, whose handlers are already registered.
     */
    public static BackendCfgCenter getInstance(Context context){
        if(null == _instance){
            _instance = new BackendCfgCenter(context);
            _instance.initCfgUpdatedHandler();
        }
        
        return _instance;
    }
    
    /**
     * Registers change handlers for types 1, 2 and 3 only, so for types 4 to 6 the lookup in the
     * fetch callbacks finds nothing and no handler runs.
     */
    private void initCfgUpdatedHandler(){
        CfgMgr.UrlEntity urlEntity = BackendCfgMix.createUrlEntity();
        this.addCfgUpdatedHandler(urlEntity.urlKey, BackendCfgMix.createCfgUpdatedHandler());
        urlEntity = BackendCfgExtent.createUrlEntity();
        this.addCfgUpdatedHandler(urlEntity.urlKey, BackendCfgExtent.createCfgUpdatedHandler());
        urlEntity = BackendCfgFC.createUrlEntity();
        this.addCfgUpdatedHandler(urlEntity.urlKey, BackendCfgFC.createCfgUpdatedHandler());
    }
    
    //=========================================================
    // for cfg implement start
    //=========================================================
    private UrlEntity createUrlEntity(int type){
        // Maps the type to that feature's request entity; an unknown type yields null, which get
        // reports to the caller as onFail.
        UrlEntity update_check_url = null;
        switch (type) {
            case 1:
                update_check_url = BackendCfgMix.createUrlEntity();
                break;
            case 2:
                update_check_url = BackendCfgExtent.createUrlEntity();
                break;
            case 3:
                update_check_url = BackendCfgFC.createUrlEntity();
                break;
            case 4:
                update_check_url = BackendCfgGroup.createUrlEntity();
                break;
            case 5:
                update_check_url = BackendCfgSearch.createUrlEntity();
                break;
            case 6:
                update_check_url = BackendCfgFenHongBao.createUrlEntity();
                break;
            default:
                update_check_url = null;
                break;
        }
        
        if(null == update_check_url){
            return null;
        }
        
        // Every request carries the install channel and app version on top of the feature's own
        // params, for example type=264 for the extent config.
        update_check_url.urlParams.put("channel", GmqUtil.getInstallChannel(_context));
        update_check_url.urlParams.put("version", GmqUtil.getVersionName(_context));
        
        return update_check_url;
    }
    
    /**
     * Uses the same type numbering as createUrlEntity; an unknown type gives null, which callers
     * treat the same as an unparsable config.
     */
    private IBackendCfg parse(int type, JSONObject json){
        IBackendCfg cfg = null;
        switch (type) {
            case 1:
                cfg = BackendCfgMix.parse(json);
                break;
            case 2:
                cfg = BackendCfgExtent.parse(json);
                break;
            case 3:
                cfg = BackendCfgFC.parse(json);
                break;
            case 4:
                cfg = BackendCfgGroup.parse(json);
                break;
            case 5:
                cfg = BackendCfgSearch.parse(json);
                break;
            case 6:
                cfg = BackendCfgFenHongBao.parse(json);
                break;
            default:
                cfg = null;
                break;
        }
        return cfg;
    }
    
    //=========================================================
    // for cfg implement end
    //=========================================================
    
    //=========================================================
    // for cfgUpdated implement start
    //=========================================================
    private void addCfgUpdatedHandler(String urlKey, IBackendCfgUpdatedHandler handler){
        // A null handler is ignored rather than stored.
        if(null == handler){
            return;
        }
        
        // A second handler for the same urlKey is dropped instead of replacing the first.
        if(_cfgUpdatedHandlerMap.containsKey(urlKey)){
            return;
        }
        
        _cfgUpdatedHandlerMap.put(urlKey, handler);
    }
    //=========================================================
    // for cfgUpdated implement end
    //=========================================================
    
    //=========================================================
    // for core implement start
    //=========================================================
    private boolean updateTimeReached(String urlKey){
        // A urlKey that has never been fetched successfully in this process counts as due.
        if(!_lastUpdateTimeMap.containsKey(urlKey)){
            return true;
        }
        
        long lastUpdatedTime = _lastUpdateTimeMap.get(urlKey).longValue();
        long now = System.currentTimeMillis();
        // The check is strictly greater: with the last fetch at 1000 ms, a now of 601000 gives a
        // gap of exactly 600000 and is not due, but 601001 is.
        if(now - lastUpdatedTime > UPDATE_GAP){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Background refresh used after the cached config has already gone to the caller; its outcome
     * reaches only the change handler and the log, never a Callback.
     */
    private void updateCfgSilently(final int type, final UrlEntity urlEntity, JSONObject localCfgJson){
        _cfgMgr.get(urlEntity, localCfgJson, new CfgMgr.GetCallback() {
            
            @Override
            public void onSucc(UrlEntity urlEntity, boolean cfgUpdated, JSONObject latestCfgJson,
                    JSONObject oldCfgJson) {
                SwitchLogger.d(LOG_TAG, "update cfg silently onSucc, cfgUpdated=" + cfgUpdated + ",urlKey=" + urlEntity.urlKey + ",latest=" + latestCfgJson.toString());
                
                IBackendCfg latestCfg = parse(type, latestCfgJson);
                // Returning here skips storing the timestamp, so the next get tries again.
                if(null == latestCfg){
                    SwitchLogger.e(LOG_TAG, "update cfg silently, parse latestCfgJson fail");
                    return ;
                }
                
                IBackendCfg oldCfg = null;
                if(oldCfgJson != null){
                    oldCfg = parse(type, oldCfgJson);
                }
                
                // The handler fires only when CfgMgr reports a change and the old JSON also
                // parses, so a fetch with no previous config notifies nobody.
                if(cfgUpdated){
                    if(null != oldCfg && _cfgUpdatedHandlerMap.containsKey(urlEntity.urlKey)){
                        _cfgUpdatedHandlerMap.get(urlEntity.urlKey).onCfgUpdated(latestCfg, oldCfg);
                    }
                }
                
                // Because the time is stored only here, failed or unparsable refreshes leave the
                // urlKey due.
                _lastUpdateTimeMap.put(urlEntity.urlKey, new Long(System.currentTimeMillis()));
                SwitchLogger.d(LOG_TAG, "update cfg silently succ, all things done");
            }
            
            @Override
            public JSONObject onResponse(UrlEntity urlEntity, String data) {
                return cfgMgrOnResponse(urlEntity, data);
            }
            
            @Override
            public void onFail(UrlEntity urlEntity) {
                SwitchLogger.e(LOG_TAG, "update cfg silently onFail, urlKey=" + urlEntity.urlKey);
            }
        });
    }
    
    /**
     * Unwraps the server envelope and returns the "data" object only when "ret" is 0; a non-zero
     * ret, a missing field or malformed JSON yields null, and any exception is logged.
     */
    private JSONObject cfgMgrOnResponse(UrlEntity urlEntity, String data){
        try{
            JSONObject jsonObj = new JSONObject(data);
            int ret = jsonObj.getInt("ret");
            if(ret != 0){
                return null;
            }
            JSONObject dataObj = jsonObj.getJSONObject("data");
            return dataObj;
        }catch(Exception e){
            SwitchLogger.e(e);
        }
        return null;
    }
    
    /**
     * On the cached paths onSucc is called before get returns; on the network path it is called
     * from the CfgMgr callback.
     */
    public interface Callback{
        public void onSucc(int type, IBackendCfg cfg);
        public void onFail(int type);
    }
    
    /**
     * 先返回缓存，并检查超时，异步更新的逻辑
     * @param type
     *   1:mix 2:extent 3:functionControl 4:group 5:search 6:fenHongBao
     * @param callback
     */
    public void get(final int type, final Callback callback){
        
        UrlEntity urlEntity = this.createUrlEntity(type);
        if(null == urlEntity){
            SwitchLogger.e(LOG_TAG, "urlEntity is null");
            callback.onFail(type);
            return;
        }
        
        boolean updateTimeReached = updateTimeReached(urlEntity.urlKey);
        JSONObject localCfgJson = _cfgMgr.getLocal(urlEntity.urlKey);
        // A local JSON that fails to parse counts as absent, which sends get down the network path
        // below.
        IBackendCfg localCfg = this.parse(type, localCfgJson);
        boolean localCfgExist = (localCfg != null);
        
        if(!updateTimeReached && localCfgExist){   
            //如果更新时间没到,缓存数据存在, 直接返回
            callback.onSucc(type, localCfg);
            SwitchLogger.d(LOG_TAG, "return local backend cfg, no need to update, type=" + type + ",urlKey=" + urlEntity.urlKey);
        }else {
            // The caller receives the cached config whatever the refresh later does.
            if(updateTimeReached && localCfgExist){
                //如果更新时间到了，并且缓存存在，先返回缓存的数据，再启动异步更新数据
                updateCfgSilently(type, urlEntity, localCfgJson);
                callback.onSucc(type, localCfg);
                SwitchLogger.d(LOG_TAG, "return local backend cfg and start to update,,type=" + type + ",urlKey=" + urlEntity.urlKey);
            }else {
                //缓存不存在，直接请求获取数据
                _cfgMgr.get(urlEntity, localCfgJson, new CfgMgr.GetCallback(){
                    @Override
                    public void onSucc(UrlEntity urlEntity, boolean cfgUpdated,
                            JSONObject latestCfgJson, JSONObject oldCfgJson) {
                        SwitchLogger.d(LOG_TAG, "get backend cfg onSucc, cfgUpdated=" + cfgUpdated + ",urlKey=" + urlEntity.urlKey + ",latest=" + latestCfgJson.toString());
                        IBackendCfg latestCfg = parse(type, latestCfgJson);
                        // Unlike the silent refresh, an unparsable result on this path is reported
                        // to the caller as onFail.
                        if(null == latestCfg){
                            callback.onFail(type);
                            return;
                        }
                        
                        IBackendCfg oldCfg = null;
                        if(oldCfgJson != null){
                            oldCfg = parse(type, oldCfgJson);
                        }
                        
                        if(cfgUpdated){
                            if(oldCfg != null 
                                    && _cfgUpdatedHandlerMap.containsKey(urlEntity.urlKey)){
                                _cfgUpdatedHandlerMap.get(urlEntity.urlKey).onCfgUpdated(latestCfg, oldCfg);
                            }
                        }
                        
                        // The caller is answered before the timestamp is stored, and the throttle
                        // counts from this fetch.
                        callback.onSucc(type, latestCfg);
                        _lastUpdateTimeMap.put(urlEntity.urlKey, new Long(System.currentTimeMillis()));
                    }
                    
                    @Override
                    public JSONObject onResponse(UrlEntity urlEntity, String data) {
                        return cfgMgrOnResponse(urlEntity, data);
                    }
                    
                    @Override
                    public void onFail(UrlEntity urlEntity) {
                        SwitchLogger.e(LOG_TAG, "get backend cfg onFail, urlKey=" + urlEntity.urlKey);
                        // A network failure stores no timestamp, so the next get requests again at
                        // once.
                        callback.onFail(type);
                    }
                });
            }
        }
    }
}
