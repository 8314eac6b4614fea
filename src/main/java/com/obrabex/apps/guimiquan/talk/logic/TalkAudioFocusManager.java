/*
 * Singleton that records which talk audio user last requested Android audio focus, as a level
 * where a higher constant ranks above a lower one. requestAudioFocus asks the system for transient
 * focus and records the level even when the system refuses. isFocusEnable tells a caller whether
 * its level reaches the recorded one. removeAudioFocus always abandons system focus, but clears
 * the level only when the caller's level is not below it. Audio focus calls exist from API level
 * 8, so both calls return early on older versions.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.media.AudioManager;

import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class TalkAudioFocusManager {
    private static String TAG = "TalkAudioFocusManager";
    private static TalkAudioFocusManager _instance = null;
    /**
     * NULL_FOCUS is below every other level, so after a full removal isFocusEnable is true for any
     * real level.
     */
    public static int NULL_FOCUS = -1;
    public static int NOTIFICATION_FOCUS = 0;
    public static int PLAYER_FOCUS = 1;
    public static int RECORDER_FOCUS = 2;
    
    /**
     * Starts at 0, the NOTIFICATION_FOCUS value, not NULL_FOCUS, so before any request only
     * NULL_FOCUS fails isFocusEnable.
     */
    private int _currentFocus;
    
    public static TalkAudioFocusManager getInstance() {
        if (null == _instance) {
            _instance = new TalkAudioFocusManager();
        }
        
        return _instance;
    }
    
    private TalkAudioFocusManager() {
        
    }
    
    
    /**
     * With PLAYER_FOCUS recorded, RECORDER_FOCUS and PLAYER_FOCUS pass and NOTIFICATION_FOCUS
     * fails.
     */
    public boolean isFocusEnable(int focus) {
        return focus >= _currentFocus;
    }
    
    public void requestAudioFocus(Context context, int stream, int focusLevel) {
        if (DeviceInfo.getVersionSDK() < 8) {
            logMsg("current sdkversion < 8, unSurpport requestAudioRequest");
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Passes no listener, so this class is never told when another app takes focus away.
        int ret = am.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            String msg = "could not get audio focus.";
            logErrorMsg(msg);
        }
        _currentFocus = focusLevel;
    }
    
    public void requestAudioFocus(Context context, int focusLevel) {
         requestAudioFocus(context, AudioManager.STREAM_MUSIC, focusLevel);
    }
    
    public void removeAudioFocus(Context context, int focusLevel) {
        if (DeviceInfo.getVersionSDK() < 8) {
            logMsg("current sdkversion < 8, unSurpport requestAudioRequest");
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ret = am.abandonAudioFocus(null);
        if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            String msg = "could not abandon audio focus.";
            logErrorMsg(msg);
        }
        // System focus is already abandoned at this point. For example, if the recorder holds
        // level 2 and the player removes with level 1, the level stays 2.
        if (focusLevel < _currentFocus) {
            String msg = "removeAudioFocus with focus : " + focusLevel + ",currentFocus : "+_currentFocus;
            logMsg(msg);
            return;
        }
        _currentFocus = NULL_FOCUS;
    }
    
    private void logMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.d(TAG, sb.toString());
    }
    
    private void logErrorMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.e(TAG, sb.toString());
    }
}
