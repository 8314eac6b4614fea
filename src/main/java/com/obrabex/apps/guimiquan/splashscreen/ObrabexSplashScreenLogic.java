/*
 * Decides which splash screen data to show, preferring a cached entry and refreshing the cache
 * from the server on every call. A valid cached entry is shown at once and a request then updates
 * the cache quietly; with no cache or an expired one, the server reply is shown only if it has an
 * image and is still valid. The requested image size depends on the screen's width-to-height
 * ratio.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ObrabexSplashScreenLogic {
    private BaseActivity activity = null;
    
    public ObrabexSplashScreenLogic (BaseActivity activity){
        this.activity = activity;
    }
    
    public interface OnShowListener {
        public void onShow(SplashScreenEntity entity);
    }
    
    public void showSplashScreen(final OnShowListener onShowListener) {
        if(onShowListener == null) {
            return;
        }
        
        SplashScreenEntity splashEntity = getLastSplashScreenData();
        // The refresh in the else branch passes a null listener, so newer data is only used on the
        // next call.
        if(splashEntity == null || isExpiration(splashEntity.getExpirationTime())) {
            requestSplashScreenData(onShowListener);
        } else {
            onShowListener.onShow(splashEntity);
            requestSplashScreenData(null);
        }
        
    }
    
    private SplashScreenEntity getLastSplashScreenData() {
        SharedPerferencesUtils util = SharedPerferencesUtils.initPerferencesUtils(activity);
        SplashScreenEntity data = util.getLastSplashScreenData();
        return data;
    }
    
    private void requestSplashScreenData(final OnShowListener onShowListener) {
        String size = getRequestSize();
        
        ObrabexSplashScreenModel.getSplashScreen(activity, size, new NHttpRequestHelper.Callback<SplashScreenEntity>(){

            @Override
            public void onSuccess(SplashScreenEntity t) {
                // The reply is cached before the checks, even when empty or expired; a reply
                // without data carries expiration 0 and therefore always fails the expiry check.
                SharedPerferencesUtils.initPerferencesUtils(activity).setLastSplashScreenData(t);
                if (TextUtils.isEmpty(t.getImgUrl())) {
                    return;
                }
                if(isExpiration(t.getExpirationTime())) {
                    return;
                }
                if(onShowListener != null) {
                    onShowListener.onShow(t);
                }
            }
            
            @Override
            public void onError(int errCode, JSONObject json) {
                SwitchLogger.e("SplashScreenLogic", "get splash screen error ret = " + errCode);
            }
            
            @Override
            public SplashScreenEntity doParse(JSONObject json) throws JSONException {
               return ObrabexSplashScreenModel.parseSplashScreen(json);
            }
            
        });
    }
    
    // time is given in seconds
    private boolean isExpiration(long time){
        long now = System.currentTimeMillis();
        // Seconds are scaled to milliseconds before comparing with the clock; for example a time
        // of 1500 becomes 1,500,000 ms since the epoch, and a time of 0 is always expired.
        return now > time * 1000;
    }
    
    private String getRequestSize() {
        String size = "middle";
        int width = DeviceInfo.getScreenWidth(activity);
        int height = DeviceInfo.getScreenHeight(activity);
        // Integer percentage of width over height: 1080x1920 gives 56 and "high", 720x1200 gives
        // 60 and "low", and any other value, such as 46 for 1080x2340, keeps "middle".
        int widthHeightProportion = width * 100 / height;
        switch (widthHeightProportion) {
            case 56:
                size = "high";
                break;
            case 60:
                size = "low";
            default:
                break;
        }
        return size;
    }
}
