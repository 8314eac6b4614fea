/*
 * Keeps one shared instance that watches the SMS provider on behalf of an Activity.
 * initRegisterContentObsever must run before unregisterObsever. The instance holds the Activity
 * and the observer between the two calls. Unregistering clears both, so the next registration
 * starts fresh.
 */
package com.obrabex.apps.guimiquan.login.sms;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

/** 读取短信管理器对象 */
public class GmsReadSMS {

    private static GmsReadSMS readSMS = null;
    private Activity activity = null;
    private GmsReadSMSObserver smsObserver = null;
    
    private GmsReadSMS(){
    
    }
    
    public static GmsReadSMS getInstance(){
        if(readSMS == null){
            readSMS = new GmsReadSMS();
        }
        return readSMS;
    }
    
    /**
     * Call unregisterObsever before registering again: a second call overwrites smsObserver, and
     * only the stored observer is ever unregistered.
     */
    public void initRegisterContentObsever(Activity activity, final GmsReadSMSObserver.GmsReadSMSListener listener){
        this.activity = activity;
        Uri mSmsUri = Uri.parse("content://sms/");
        if(activity == null || mSmsUri == null){
            return;
        } else {
            smsObserver = new GmsReadSMSObserver(activity, new Handler(), listener);
            // Passing true for notifyForDescendants makes changes under sub-paths such as the
            // inbox trigger onChange too.
            activity.getContentResolver().registerContentObserver(mSmsUri, true, smsObserver);
        }
    }
    
    public void unregisterObsever(){
        if(activity == null || smsObserver == null){
            return;
        }
        activity.getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
        activity = null;
    }
    
}
