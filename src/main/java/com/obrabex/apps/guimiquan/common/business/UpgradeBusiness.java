/*
 * Fetches the app's remote configuration and turns it into an UpgradeCfg holding version info and
 * a map of per-key login switches. getUpgradeCfg posts type 48 to the config path on a background
 * thread and parses the reply there. It then hands the result to a Handler bound to the calling
 * thread, which calls onSucc or onFail. onFail receives the server's non-zero ret, or -1 for a
 * null response or a JSONException anywhere in parsing.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeBusiness {
    
    private static final String LOG_TAG = "UpgradeBusiness";
    
    /**
     * parseVersion fills lowest from lowest, highest from ver, apkUrl from download, and detail
     * from the updates list.
     */
    public static class Version {
        public String lowest;
        public String highest;
        public String apkUrl;
        public String detail;
    }
    
    public static class UpgradeCfg {
        public Version version;
        /**
         * Keys are taken as they appear in login_actived; a value is true only where it parses to
         * 1.
         */
        public Map<String, Boolean> loginActived;
    }
    
    private Context _context;
    
    public static interface GetCfgCallback {
        public void onSucc(UpgradeCfg upgradeCfg);
        public void onFail(int errorNo);
    }
    
    public UpgradeBusiness(Context context) {
        _context = context;
    }
    
    public void getUpgradeCfg(final GetCfgCallback callback) {
        
        // Must be created on a thread with a Looper, since the callbacks are delivered there.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                case 0:
                    callback.onSucc((UpgradeCfg) msg.obj);
                    break;
                
                case 1:
                    callback.onFail(msg.arg1);
                    break;

                default:
                    break;
                }
            }
            
        };

        new Thread() {
            
            public void run() {
                String upgradeUrl = "/mobi/v3/config/latest.json";
                
                Map<String, String> uploadData = new HashMap<String, String>();
                uploadData.put("type", "48");
                
                String response =GmqHttpUtil.post(_context, upgradeUrl, uploadData);
                if (response == null) {
                    SwitchLogger.d(LOG_TAG, "get upgrade cfg fail, response=null");
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
                
                try {
                    JSONObject root = new JSONObject(response);
                    int ret = root.getInt("ret");
                    // A non-zero ret stops before data is read, so onFail gets the server code.
                    if (ret != 0) {
                        handler.obtainMessage(1, ret, -1).sendToTarget();
                        return;
                    }
                    
                    JSONObject data = root.getJSONObject("data");
                    
                    // Parsing happens on the worker thread; only the finished object crosses to
                    // the Handler.
                    UpgradeCfg upgradeCfg = parseUpgradeCfg(data);
                    handler.obtainMessage(0, upgradeCfg).sendToTarget();
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                }
            };
        }.start();
    }
    
    private UpgradeCfg parseUpgradeCfg(JSONObject data) throws JSONException {
        UpgradeCfg upgradeCfg = new UpgradeCfg();
        
        upgradeCfg.version = parseVersion(data);
        upgradeCfg.loginActived = parseLoginActived(data);
        
        return upgradeCfg;
    }
    
    private Map<String, Boolean> parseLoginActived(JSONObject data) throws JSONException {
        
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        JSONObject loginActived = data.getJSONObject("login_actived");
        Iterator<String> keys = loginActived.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            
            // Each value is read as a string and parsed as an integer: 1 becomes true and any
            // other number false, so {"a":"1","b":"0"} gives a=true, b=false.
            if (1 == Integer.parseInt(loginActived.getString(key))) {
                result.put(key, new Boolean(true));
            } else {
                result.put(key, new Boolean(false));
            }
            
        }
        
        return result;
    }
    
    private Version parseVersion(JSONObject data) throws JSONException {
        JSONObject json = data.getJSONObject("version");
        Version version = new Version();
        version.lowest = json.getString("lowest");
        version.highest = json.getString("ver");
        version.apkUrl = json.getString("download");

        JSONArray updateList = json.getJSONArray("updates");
        String detailInfo = "";
        // Joins the update notes as HTML with a break before each entry, so ["x","y"] becomes
        // <br>x<br>y, and an empty list gives an empty string.
        for (int i = 0; i < updateList.length(); i++) {
            detailInfo += "<br>" + updateList.get(i);
        }
        version.detail = detailInfo;
        return version;
    }
    
}
