/*
 * Chooses between the app's own splash and an ad splash by racing a config request against a
 * one-second timer. Whichever finishes first clears the shared isRequesting flag and calls the
 * listener; the other then finds the flag cleared and does nothing.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import android.os.Handler;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenLogic {
    /**
     * Static, so shared by all calls to show; each new call sets it back to true.
     */
    public static boolean isRequesting = false;
    
    public interface OnShowListener {
        public void onShowObrabexSplash();
        public void onShowGdtSplash();
    }
    
    public static void show(final BaseActivity activity, final OnShowListener onShowListener) {
        
        if(onShowListener == null) {
            return;
        }
        
        isRequesting = true;
        
        // Fall back to the own splash screen if the config request takes too long
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isRequesting) {
                    onShowListener.onShowObrabexSplash();
                    isRequesting = false;
                }
            }
        }, 1000);
        
        SplashScreenModel.getSplashConfig(activity, new NHttpRequestHelper.Callback<Boolean>() {
            
            @Override
            public void onSuccess(Boolean showGdtSplash) {
                if(!isRequesting) {
                    return;
                }
                isRequesting = false;
                // A late result is dropped when the activity is closing, but the flag is already
                // cleared, so the timer stays quiet too.
                if (activity.isFinishing() || activity.isFinished()) {
                    return;
                }
                
                if(showGdtSplash) {
                    onShowListener.onShowGdtSplash();
                } else {
                    onShowListener.onShowObrabexSplash();
                }
            }
            
            @Override
            public void onError(int errCode, JSONObject json) {
                if(!isRequesting) {
                    return;
                }
                isRequesting = false;
                if (activity.isFinishing() || activity.isFinished()) {
                    return;
                }
                onShowListener.onShowObrabexSplash();
            }
            
            @Override
            public Boolean doParse(JSONObject json) throws JSONException {
                boolean result = false;
                // Without "data" the result is false and the own splash is shown; only "showAD"
                // equal to 1 selects the ad splash.
                if(json.has("data")) {
                    JSONObject dataJson = json.getJSONObject("data");
                    result = dataJson.getInt("showAD") == 1;
                }
                return result;
            }
        });
    }
}
