/*
 * Process-wide store of the current user's approve or oppose votes on posts. After init binds a
 * login, a vote is recorded at once in an in-memory pending map, applied to the entity, and sent
 * to the server. The server reply moves the result into per-user key-value storage. getVoteResult
 * checks the pending map first, then storage. Calls made before init are ignored or return 0.
 */
package com.obrabex.apps.guimiquan.commonitem.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.storage.KvStorageCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostVoteModel {
    private static final String TAG = "PostVoteModel"; 

    private Context _context;
    private static PostVoteModel _instance;
    private String _loginId;
    private String _auth;
    private String _pauth;
    
    private KvStorage _kvStorage;
    
    // aprrove(1), oppose(-1)
    private Map<String, Integer> _modifyVotes = new HashMap<String, Integer>(); 
    
    /**
     * Lazily creates the single instance. It is synchronized so concurrent first calls share one
     * object.
     */
    public static synchronized PostVoteModel getInstance() {
        if(null == _instance) {
            _instance = new PostVoteModel();
        }
        return _instance;
    }
    
    private PostVoteModel() {
        
    }
    
    /**
     * Ignores a null or empty loginId, and skips re-initialising for the same login. A new login
     * opens its own storage, named by appending the login id, with capacity 1000 and LRU threshold
     * 100.
     */
    public synchronized void init(Context context, String loginId, String auth, String pauth) {
        if(null == loginId || loginId.length() <= 0) {
            return;
        }
        if(null != _loginId && _loginId.equals(loginId)) {
            return;
        }
        
        _context = context;
        _loginId = loginId;
        _auth = auth;
        // _pauth receives the pauth argument here.
        _pauth = pauth;
        
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        
        _kvStorage = new KvStorage(context, KvStorageCfg.POST_VOTE_STORAGE + _loginId, strategy);
    }
    
    /**
     * Requires init. It refuses when any vote, pending or stored, already exists for the id. The
     * local state and entity change before the request, so the UI updates without waiting for the
     * server.
     */
    public void approve(VoteItemEntity voteItemEntity) {
        if(null == _kvStorage) {
            log("approve when has not init");
            return;
        }
        
        if(getVoteResult(voteItemEntity.getId()) != 0) {
            log("approve when has vote with id :" + voteItemEntity.getId());
            return;
        }
                
        _modifyVotes.put(voteItemEntity.getId(), 1);
        voteItemEntity.approve();
        
        approveToNetWork(voteItemEntity.getId());
    }

    /**
     * Mirror of approve with -1. The same init check and the same one-vote-per-post rule apply.
     */
    public void oppose(VoteItemEntity voteItemEntity) {
        if(null == _kvStorage) {
            log("oppose when has not init");
            return;
        }
        
        if(getVoteResult(voteItemEntity.getId()) != 0) {
            log("oppose when has vote with id :" + voteItemEntity.getId());
            return;
        }
                
        _modifyVotes.put(voteItemEntity.getId(), -1);
        voteItemEntity.oppose();
        
        opposeToNetWork(voteItemEntity.getId());
    }
    
    /**
     * Lookup order is pending map, then storage. A missing or non-numeric stored value yields 0,
     * meaning no vote.
     */
    public int getVoteResult(String id) {
        if(null == _kvStorage) {
            return 0;
        }
        
        Integer result = _modifyVotes.get(id);
        if(null != result) {
            return result.intValue();
        }
        
        String value = _kvStorage.get(id);
        if(null == value) {
            return 0;
        }
        
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
    
    private void approveToNetWork(String postId) {
        voteNetWork(postId, 1);
    }
    
    private void opposeToNetWork(String postId) {
        voteNetWork(postId, -1);
    }
    
    /**
     * The server encodes approve as "1" and anything else as "2". For example, voteResult -1 sends
     * vote=2 with the post id as "tid".
     */
    private void voteNetWork(final String postId, final int voteResult) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", _auth);
        params.put("pauth", _pauth);
        params.put("tid", postId);
        if(voteResult == 1) {
            params.put("vote", "1");
        }
        else {
            params.put("vote", "2");
        }
        
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {

            // On success the result is stored and the pending entry is dropped, so later lookups
            // read from storage.
            @Override
            public void onSuccess(Object entity) {
                MtaNewCfg.count(_context, "v310_write_all", "toupiao");
                
                commitAndDelModify(postId, voteResult);
            }

            // Code 180 stores 1 and code 181 stores -1. The pending entry is removed only when the
            // local vote matches that stored value; otherwise commit alone runs and the pending
            // entry stays. Other error codes change nothing, leaving the pending vote in place.
            @Override
            public void onError(int code) {
                if(code == 180) {
                    log("vote approve postId:" + postId + " again");
                    if(voteResult == -1) {
                        commit(postId, 1);
                    }
                    else {
                        commitAndDelModify(postId, 1);
                    }
                }
                else if(code == 181) {
                    log("vote oppose postId:" + postId + " agian");
                    if(voteResult == 1) {
                        commit(postId, -1);
                    }
                    else {
                        commitAndDelModify(postId, -1);
                    }
                    
                }
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
            
        });
        
        httpRequestHelper.startGetting("/mobi/v6/vote/cast.json", params);
    }
    
    /**
     * Writes storage before removing the pending entry, so a lookup never falls back to 0 between
     * the two steps.
     */
    private void commitAndDelModify(String postId, int voteResult) {
        commit(postId, voteResult);
        _modifyVotes.remove(postId);
    }
    
    private void commit(String postId, int voteResult) {
        _kvStorage.set(postId, String.valueOf(voteResult));
    }
    
    /**
     * Drops the singleton. The next getInstance returns a fresh instance that needs init again.
     */
    public static synchronized void clean() {
        if(null == _instance) {
            return;
        }
        _instance = null;
    }
    
    private void log(String msg) {
    }
}
