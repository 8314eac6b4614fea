/*
 * Sends a delete request for one entry's uid on a worker thread and reports the outcome through a
 * Handler built on the caller's thread. On success the entry is removed from the MBLModel cache
 * before Callback.onSucc runs, so the caller finds the cache already updated. On failure onFail
 * receives an error code. Each delete call starts its own thread, and nothing stops two deletes
 * from running at once.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MBLLogic {
    
    private static final String LOG_TAG = "MBLLogic";
    
    /**
     * onFail receives the server's nonzero "ret" value, or -1 when there was no response or it
     * could not be parsed.
     */
    public interface Callback {
        public void onSucc();
        public void onFail(int errorCode);
    }
    
    private Context _context = null;
    private MBLModel _model = null;
    private LoginBusiness _loginBusiness = null;
    
    public MBLLogic(Context context, MBLModel model, LoginBusiness loginBusiness) {
        _context = context;
        _model = model;
        _loginBusiness = loginBusiness;
    }
    
    /**
     * Only item.uid is sent; position is not used in the request. Because the Handler is built
     * here, delete must be called on a thread with a Looper, such as the UI thread the adapter's
     * click listener runs on.
     */
    public void delete(final int position, final MBLEntity item, final Callback callback) {
        
        Handler handler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                
                switch (msg.what) {
                case 0:
                    {
                        // del succ
                        // remove item (by its user: the row may have moved since the tap)
                        _model.removeFromCache(item);
                        callback.onSucc();
                    }
                    break;
                case 1:
                    {
                        //fail                        
                        int errorCode = msg.arg1;                        
                        callback.onFail(errorCode);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        
        new Thread() {            
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                Account account = _loginBusiness.getAccount();
               
                String url = "/mobi/v3/blacklist/del.json";
                
                map.put("auth", account.getAuth());
                map.put("pauth", account.getPauth());
                map.put("uid", item.uid);
                
                String response = GmqHttpUtil.post(_context, url, map);
                if (response == null) {
                    // arg1 carries the error code, -1 for a missing response.
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
                                
                SwitchLogger.d(LOG_TAG, "url=" + url);
                SwitchLogger.d(LOG_TAG, "recv response=" + response);
                
                try {
                    JSONObject data = new JSONObject(response);
                    
                    int ret = data.getInt("ret");
                    
                    if (ret != 0) {
                        // Example: a response of {"ret": 3} sends error code 3 to onFail.
                        handler.obtainMessage(1, ret, -1).sendToTarget();
                        return;
                    }
                        
                    // Success needs only ret 0; the rest of the body is not read.
                    handler.sendEmptyMessage(0);                        
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
            }

        }.start();
    }

        
    }
