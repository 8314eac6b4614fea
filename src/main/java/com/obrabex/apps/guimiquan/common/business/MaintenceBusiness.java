/*
 * Checks server status on a background thread and shows a MaintenceDialog when the reply's ret is
 * 3. The worker posts message 0 for that case, and message 1 for a null response, a parse failure
 * or any other ret. The Handler is created on the calling thread and shows the dialog only for 0,
 * so check must be called from a thread with a Looper.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.dialog.MaintenceDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenceBusiness {
    
    private static final String LOG_TAG = MaintenceBusiness.class.getSimpleName();
    
    public static void check(final Activity activity){
        
        final Handler handler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what != 0){
                    SwitchLogger.d(LOG_TAG, "in normal state, do nothing");
                }else{
                    new MaintenceDialog(activity).show();
                }
            }
        };
        
        new Thread(){
            public void run(){
                String urlPath  = "/mobi/v2/sys/status.json";
                String response = GmqHttpUtil.post(activity, urlPath, null);
                
                if(response == null){
                    handler.sendEmptyMessage(1);
                    return;
                }
                
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws JSONException when ret is missing or not numeric, which falls
                    // to the catch and is handled as message 1.
                    int ret         = json.getInt("ret");
                    if(3 == ret){
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException jsonException) {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
}
