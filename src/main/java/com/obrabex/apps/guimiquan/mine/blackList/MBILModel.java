/*
 * Keeps an in-memory set of user id strings for the signed-in account, filled from a DeadList
 * keyed by the account uid and refreshed from the server on request. One process-wide instance
 * must be given a context and account through init before inBlackList or syncIdListFromNetwork do
 * anything, and cleanUp returns it to that uninitialized state. syncIdListFromNetwork posts on a
 * worker thread and parses the "data" array of ids. It hands the list back through a Handler,
 * which replaces the cache contents and then rebuilds the set from the cache. A busy flag and the
 * last request time allow one request in flight and, unless forced, one per minute.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBILModel {

    private static final String LOG_TAG = "MBILModel";
    
    /**
     * Set when a request starts and cleared by the Handler after it handles the result, so a
     * second sync while one is running returns at once.
     */
    private boolean _gettingFromNetwork = false;
    /**
     * Wall-clock millis of the last request start. It is 0 after init or cleanUp, so the first
     * unforced sync passes the one-minute check, since currentTimeMillis minus 0 is far above
     * 60000.
     */
    private long _lastGetTime = 0;
    
    private Context _context = null;
    private Account _account = null;
    /**
     * Null until init. The Handler checks it, so a result that arrives after cleanUp is dropped
     * rather than written into a cleared model.
     */
    private DeadList<String> _mbilCache = null;
    /**
     * Lookup copy of the cache contents, rebuilt wholesale by refillMbilSet, so duplicate ids
     * collapse. getMbilSet returns this live set itself.
     */
    private Set<String> _mbilSet = new HashSet<String>();
    
    private static MBILModel _instance = null;
    
    private MBILModel() {
        _lastGetTime = 0;
        _gettingFromNetwork = false;
        _context = null;
        _account = null;
        _mbilCache = null;
    }
    
    /**
     * Creates the shared instance on first call; later calls return the same object, whose state
     * lives on across init and cleanUp.
     */
    public static MBILModel instance() {
        if (_instance == null) {
            _instance = new MBILModel();
        }
        return _instance;
    }
    
    synchronized public boolean isInited() {
        return _context != null && _account != null;
    }
    
    /**
     * Order matters: initCache needs _context and _account to build the uid-keyed DeadList, and
     * refillMbilSet then reads that new cache. Resetting the time and flag lets the next sync go
     * out at once.
     */
    synchronized public void init(Context context, Account account) {
        _context = context;
        _account = account;
        _lastGetTime = 0;
        _gettingFromNetwork = false;
        initCache();
        refillMbilSet();
    }
    
    /**
     * A sync still running when this is called finds _mbilCache null in its Handler and skips the
     * update.
     */
    synchronized public void cleanUp() {
        _context = null;
        _account = null;
        _lastGetTime = 0;
        _gettingFromNetwork = false;
        _mbilSet.clear();
        _mbilCache = null;
    }
    
    /**
     * Needs _mbilCache to be non-null, which holds between init and cleanUp.
     */
    private void refillMbilSet() {
        _mbilSet.clear();
        List<String> idList = _mbilCache.getList();
        for (int i = 0; i < idList.size(); ++i) {
            _mbilSet.add(idList.get(i));
        }
    }
    
    private void initCache() {
        DeadList.DeadListCallback<String> callback = new MBILDLCallback();
        // The account uid in the key gives each account its own stored list.
        _mbilCache = new DeadList<String>(_context, 
                "dead_list_guimiquan_mine_balck_id_list_" + _account.getUid(), 
                200, 
                callback);
    }
    
    /**
     * Returns false for every id while uninitialized, so no user counts as listed before init or
     * after cleanUp.
     */
    synchronized public boolean inBlackList(String userId) {
        if (!isInited()) {
            return false;
        }
        
        return _mbilSet.contains(userId);
    }
    
    public Set<String> getMbilSet() {
        return _mbilSet;
    }
    
    /**
     * Callbacks do nothing: the set is rebuilt as a whole after each reset rather than tracked per
     * add or remove.
     */
    private class MBILDLCallback implements DeadList.DeadListCallback<String> {

        @Override
        public void onAdd(String element) {
        }

        @Override
        public void onRemove(String element) {
        }
        
    }
    
    /**
     * A null list leaves the cache untouched; otherwise the cache is cleared and refilled, so an
     * empty list from the server empties it.
     */
    private void resetCache(List<String> list) {  
        if (list == null || list.size() < 0) {
            return;
        }  
        _mbilCache.clear();
        _mbilCache.addAll(list);
    }

    /**
     * Each element of "data" is read as a string. A missing "data" key throws JSONException, which
     * the worker turns into a failure message.
     */
    private List<String> parseGetIdListResponse(JSONObject response) throws JSONException {
        List<String> list = new LinkedList<String> ();
        
        JSONArray array = response.getJSONArray("data");
        
        for (int i = 0; i < array.length(); ++i) {
            String id = array.getString(i);
            list.add(id);
        }
        
        SwitchLogger.d(LOG_TAG, "black id list len from network is " + list.size());
        
        return list;
    }
    
    synchronized public void syncIdListFromNetwork(boolean isForce) {
        if (!isInited()) {
            return;
        }
        
        if (_gettingFromNetwork) {
            return;
        }
        
        long currTime = System.currentTimeMillis();
        
        // Example: last request at 1,000,000 ms and now 1,030,000 ms gives 30,000, under 60,000,
        // so an unforced call returns while a forced one goes through.
        long deltaTime = currTime - _lastGetTime;
        
        // at most one request per minute unless forced
        if (60000L > deltaTime && true != isForce) {
            return;
        }
        
        // Both are set before the thread starts, so a request that fails still counts toward the
        // one-minute spacing.
        _gettingFromNetwork = true;
        _lastGetTime = currTime;
                  
        // Built on the calling thread, so results are handled on that thread's Looper and the
        // worker only posts messages. what 0 carries the parsed id list; what 1 marks any failure.
        Handler handler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 0:
                    if (_mbilCache != null) {
                        List<String> list = (List<String>)msg.obj;
                        // The cache is replaced first and the set is rebuilt from it afterwards,
                        // so both hold the same ids.
                        resetCache(list);
                        refillMbilSet();                
                    }
                    break;
                case 1:
                    //get fail
                    SwitchLogger.e(LOG_TAG, "get mine black id list fail");
                    break;
                default:
                    break;
                }
                
                // Cleared for every message kind, so a failed request does not block later syncs.
                _gettingFromNetwork = false;
            
            }
        };
               
        new Thread() {
            
            @Override
            public void run() {
                   
                // Checked again on the worker because cleanUp may have cleared the account after
                // the request began; this reports failure instead.
                if (_account == null) {
                    handler.sendEmptyMessage(1);       
                    return;
                }
                
                String uri = "/mobi/v3/blacklist/all.json";                
                                       
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth", _account.getAuth());
                params.put("pauth", _account.getPauth());
                
                // A null response counts as a failure and leaves the current ids in place.
                String response = GmqHttpUtil.post(_context, uri, params);              
                if (response == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                
                SwitchLogger.d(LOG_TAG, "url=" + uri);
                SwitchLogger.d(LOG_TAG, "recv response=" + response);
                
                try {
                    JSONObject data = new JSONObject(response);
                    
                    int ret = data.getInt("ret");
                    
                    // Any nonzero "ret" is a server-side failure; the cache and set keep their old
                    // contents.
                    if (ret != 0) {
                        handler.sendEmptyMessage(1);
                        return;
                    }                
                    
                    List<String> list = parseGetIdListResponse(data);
                    
                    handler.obtainMessage(0, list).sendToTarget();
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.sendEmptyMessage(1);
                }        
                
                
            }
        }.start();
        
    }

}
