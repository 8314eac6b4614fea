/*
 * Fetches pages of entries, each with uid, name, icon and status, from the server. It mirrors them
 * into a DeadList keyed by the account uid, which the activity reads to show rows before the
 * network answers. getFromNetwork runs the request on a worker thread and returns results through
 * a Handler on the calling thread. A non-empty top page replaces the cache and a later page is
 * appended. A busy flag allows one request at a time. removeFromCache lets MBLLogic drop a deleted
 * entry.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBLModel {

    private static final String LOG_TAG = "MBLModel";
    
    public interface GetCallback {
        public void onSucc(List<MBLEntity> appendList);
        public void onIgnore();
        public void onFail();
    }
    
    /**
     * True from the start of a request until its Handler handles the result message.
     */
    private boolean _gettingFromNetwork = false;
    
    private Context _context = null;
    private LoginBusiness _loginBusiness = null;
    private DeadList<MBLEntity> _cache = null;
     
    /**
     * The cache is built here, so the login business must already hold an account when the model
     * is created.
     */
    public MBLModel(Context context, LoginBusiness loginBusiness) {
        _context = context;
        _loginBusiness = loginBusiness;
        
        initCache();
    }
    
    private void initCache() {
        DeadList.DeadListCallback<MBLEntity> callback = new BLDLCallback();
        Account account = _loginBusiness.getAccount();
        // The uid in the key keeps each account's entries apart.
        _cache = new DeadList<MBLEntity>(_context,
                "dead_list_guimiquan_mine_balck_list_" + account.getUid(), 
                100,
                callback);
    }
    
    
    public boolean hasCache() {
        return _cache.size() > 0 ? true : false;
    }
    
    /**
     * The activity copies these entries into its own list with addAll.
     */
    public List<MBLEntity> getFromCache() {        
        return _cache.getList();
    }
    
    /**
     * userid, username and usericon are required in every element, and one missing throws
     * JSONException, which fails the whole page; homeStatus is optional and defaults to 0.
     */
    private List<MBLEntity> parseGetListResponse(JSONObject response) throws JSONException {
        List<MBLEntity> list = new LinkedList<MBLEntity> ();
        
        JSONArray array = response.getJSONArray("data");
        
        for (int i = 0; i < array.length(); ++i) {
            JSONObject object =  array.getJSONObject(i);
            
            String uid = object.getString("userid");
            String uname = object.getString("username");
            String uicon = object.getString("usericon");
            int status = object.optInt("homeStatus", 0);
            
            MBLEntity entity = new MBLEntity(uid, uname, uicon, status);
            
            list.add(entity);
        }
        
        SwitchLogger.d(LOG_TAG, "black list msg len from network is " + list.size());
        
        return list;
    }
        
    private class BLDLCallback implements DeadList.DeadListCallback<MBLEntity> {    
        
        @Override
        public void onAdd(MBLEntity element) {
            SwitchLogger.d(LOG_TAG, "BLDLCallback.onAdd, element.uid=" + element.uid);
        }
        
        @Override
        public void onRemove(MBLEntity element) {
            SwitchLogger.d(LOG_TAG, "BLDLCallback.onRemove, element.uid=" + element.uid);
        }

    }
    
    /**
     * A null or empty page leaves the cache as it was, even on a top refresh. A non-empty top page
     * clears the cache before adding, and a later page is appended.
     */
    private void addToCache(List<MBLEntity> list, boolean isTop) {      
        
        if (list == null || list.size() <= 0) {
            return;
           }
         
        if (isTop) {
            _cache.clear();
        }
        
        _cache.addAll(list);
        
    }
    
    /**
     * Logs the size before and after, so a remove that matched nothing shows equal sizes.
     */
    public void removeFromCache(MBLEntity item) {        
        SwitchLogger.d(LOG_TAG, "before remove " + item.uid + ", size=" + _cache.size());
        _cache.remove(item);
        SwitchLogger.d(LOG_TAG, "after remove " + item.uid + ", size=" + _cache.size());
    }
    
    public void getFromNetwork(
            final boolean isTop,
            final String beforeId, 
            final int count,            
            final GetCallback callback
    ) {       

        // Checked on the caller's thread; a call while busy gets onIgnore at once, before any
        // Handler or thread is created.
        if (_gettingFromNetwork) {
            callback.onIgnore();
            return;
        }
        _gettingFromNetwork = true;
                     
        Handler handler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 0:
                    {
                        List<MBLEntity> list = (List<MBLEntity>)msg.obj;
                        // The cache is updated before onSucc, so the cache and the activity's list
                        // both hold the new page when the callback runs.
                        if (isTop) {
                            addToCache(list, true);
                        } else {
                            addToCache(list, false);
                        }         
                        callback.onSucc(list);
                        // Cleared only after onSucc returns, so a new request started from inside
                        // onSucc would get onIgnore.
                        _gettingFromNetwork = false;
                    }
                    break;
                case 1:
                    //get fail
                    callback.onFail();
                    _gettingFromNetwork = false;
                    break;
                default:
                    break;
                }
            }
        };
               
        new Thread() {
            
            @Override
            public void run() {
                                                  
                String uri = "/mobi/v3/blacklist/list.json";                
                                       
                Map<String, String> params = new HashMap<String, String>();
                Account account = _loginBusiness.getAccount();
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
                // Empty on a top refresh, the last shown uid on a bottom pull.
                params.put("beforeid", beforeId);
                                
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
                    
                    // Any nonzero ret fails the request and leaves the cache unchanged.
                    if (ret != 0) {
                        handler.sendEmptyMessage(1);
                        return;
                    }                
                    
                    List<MBLEntity> fansList = parseGetListResponse(data);
                    
                    handler.obtainMessage(0, fansList).sendToTarget();
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
      
    
}
