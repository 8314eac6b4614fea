/*
 * Process-wide singleton that plays a voice file through MediaPlayerHelper. While a file plays,
 * StethoscopeLogic sensor callbacks can restart it on the voice-call stream or the music stream.
 * init must run first; until then play, stop and cancel only log. startPlaying keeps the path and
 * a wrapping callback so a stream switch can restart the same file. When playback completes or is
 * cancelled, the sensors stop and the StethoscopeCallback gets onOutPlay. stopPlaying and
 * cancelPlaying clear the kept path, so later sensor events do nothing.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.media.AudioManager;

import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class MediaPlayerLogic {
    private static String TAG = "MediaPlayerLogic";
    private static MediaPlayerLogic _instance = null;
    private Context _context = null;
    private MediaPlayerHelper _mediaPlayerHelper = null;
    private StethoscopeLogic _stethoscopeLogic = null;
    /**
     * True while the file is on the music-stream path; changeToPlayMedia uses it to avoid
     * restarting a file that is already there.
     */
    private boolean _isPlayInMedia = false;
    private StethoscopeCallback _stethoscopeCallback = null;
    /**
     * Path and wrapped callback of the current file, kept so a stream switch can restart it; null
     * after stop or cancel.
     */
    private String _filePath = null;
    private MediaPlayerHelper.CallBack _callBack = null;
    
    private MediaPlayerLogic() {
        
    }
    
    /**
     * Creates the instance on the first call; the new object is uninitialized until init runs.
     */
    public static MediaPlayerLogic getInstance() {
        if (null == _instance) {
            _instance = new MediaPlayerLogic();
        }
        
        return _instance;
    }
    
    /**
     * Playback is stopped only if init had run, then the instance is dropped, so the next
     * getInstance returns a fresh object that needs init again.
     */
    public static void destroy() {
        if (null != _instance) {
            if (_instance.isInitailized()) {
                _instance.stopPlaying();
            }
            
            _instance = null;
        }
    }
    
    /**
     * The helper and the sensor logic both need _context, so it is assigned before either is
     * built.
     */
    public void init(Context context, StethoscopeCallback stethocalBack) {
        _context = context;
        _mediaPlayerHelper = new MediaPlayerHelper(_context);
        initStethoscopeLogic();
        _stethoscopeCallback = stethocalBack;
    }
    
    public boolean isInitailized() {
        return null != _context;
    }
    
    /**
     * The wrapper adds cancelStethoscope to completion and cancel, so the sensors stop whenever
     * playback ends this way; callBack may be null. The path and wrapper are stored before the
     * existence check, so they stay set even when the file is missing.
     */
    public synchronized void startPlaying(String filePath, final CallBack callBack) {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        
        _filePath = filePath;
        _callBack = new MediaPlayerHelper.CallBack() {
            @Override
            public void onPrepared() {
                if (null != callBack) {
                    callBack.onPrepared();
                }
            }
            
            @Override
            public void onPlaying(long totalTime, long playTime) {
                if (null != callBack) {
                    callBack.onPlaying(totalTime, playTime);
                }
            }
            
            @Override
            public void onComplete() {
                logMsg("on complete");
                if (null != callBack) {
                    callBack.onComplete();
                }
                cancelStethoscope();
            }

            @Override
            public void onCancel() {
                if (null != callBack) {
                    callBack.onCancel();
                }
                cancelStethoscope();
            }
        };
        if (!new File(_filePath).exists()) {
            logMsg("MediaPlayerLogic startPlaying fail,file no exist");
            return;
        }
        
        // Sensors start before playback, and the flag marks the media path, so an onMedia event is
        // ignored until an earpiece switch clears it.
        _stethoscopeLogic.start();
        _isPlayInMedia = true;
        _mediaPlayerHelper.startPlaying(filePath, _callBack);
        
    }
    
    private boolean isWiredHeadsetOn() {
        AudioManager audioManager = (AudioManager) (_context.getSystemService(Context.AUDIO_SERVICE));
        
        return audioManager.isWiredHeadsetOn();
    }
    
    /**
     * With a wired headset plugged in, both sensor directions are ignored and output stays on its
     * current stream.
     */
    private void initStethoscopeLogic(){
        _stethoscopeLogic = new StethoscopeLogic(_context, new StethoscopeLogic.Callback() {
            
            @Override
            public void onStethoscope() {
                logMsg("onStethoscope");
                if(!isWiredHeadsetOn()){
                    changeToPlayStethOscope(); 
                }
            }
            
            @Override
            public void onMedia() {
                logMsg("onMedia");
                if(!isWiredHeadsetOn()){
                    changeToPlayMedia();
                }
                
            }
        });
    }
    
    public synchronized void stopPlaying() {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        
        // Stops the sensors and fires onOutPlay before stopping the helper, then clears the kept
        // path so late sensor events are dropped.
        cancelStethoscope();
        if (null == _mediaPlayerHelper) {
            return;
        }
        _mediaPlayerHelper.stopPlaying();
        resetInfo();
    }
    
    private void resetInfo() {
        _callBack = null;
        _filePath = null;
    }
    
    /**
     * Cancels only when the helper reports that fileName is the file being played; otherwise
     * nothing changes.
     */
    public synchronized void cancelIfPlaying(String fileName) {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        
        if (_mediaPlayerHelper.isPlayingFile(fileName)) {
            cancelPlaying();
        }
    }
    
    /**
     * Unlike stopPlaying, this does not stop the sensors itself; it clears the kept path and
     * callback after the helper cancel.
     */
    public synchronized void cancelPlaying() {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        
        if (null == _mediaPlayerHelper) {
            return;
        }
        
        _mediaPlayerHelper.cancelPlaying();
        resetInfo();
        
    }
    
    /**
     * Fires onOutPlay on every call, even when the sensors are already stopped;
     * StethoscopeLogic.cancel itself returns early when not started.
     */
    public void cancelStethoscope() {
        if (null != _stethoscopeCallback) {
            _stethoscopeCallback.onOutPlay();
        }
        if (null != _stethoscopeLogic) {
            _stethoscopeLogic.cancel();
        }
    }
    
    /**
     * Restarts the kept file on the voice-call stream from position 0. A missing path, for example
     * after stop or cancel, makes it return without notifying the callback.
     */
    private void changeToPlayStethOscope(){
        logMsg("changeToPlayStethOscope");
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        
        if (null == _filePath || _filePath.length() <= 0) {
            logErrorMsg("changeToPlayStethOscope with filePath null");
            return;
        }

        if (null != _stethoscopeCallback) {
            _stethoscopeCallback.onStethoscope();
        }
        _isPlayInMedia = false;
        _mediaPlayerHelper.startPlaying(AudioManager.STREAM_VOICE_CALL, _filePath, 0, _callBack);
    }
    
    private void changeToPlayMedia(){
        logMsg("changeToPlayMedia");
        
        // Already on the music stream, so a repeated onMedia event does not restart playback.
        if (_isPlayInMedia) {
            logMsg("changeToPlayMedia isPlayInMedia true");
            return;
        }
        
        if (null == _filePath || _filePath.length() <= 0) {
            logErrorMsg("changeToPlayMedia with filePath null");
            return;
        }
        
        if (null != _stethoscopeCallback) {
            _stethoscopeCallback.onMedia();
        }
        
        // Resumes the music stream where the earpiece playback stood; a negative helper position
        // or a stopped helper means starting from 0. For example, switching at position 3200
        // restarts at 3200.
        int position = 0;
        if (_mediaPlayerHelper.isPlaying()) {
            position = _mediaPlayerHelper.getPlayingPosition();
            if (position < 0) {
                position = 0;
            }
        }
        _isPlayInMedia = true;
        _mediaPlayerHelper.startPlaying(AudioManager.STREAM_MUSIC, _filePath, position, _callBack);
    }

    /**
     * Joins each argument's toString with a trailing comma, so "on complete" logs as "on
     * complete,"; arguments must be non-null.
     */
    private static void logMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.d(TAG, sb.toString());
    }
    
    private static void logErrorMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.e(TAG, sb.toString());
    }
    
    /**
     * UI notifications: onStethoscope before switching to the voice-call stream, onMedia before
     * switching back, and onOutPlay whenever playback leaves this mode.
     */
    public interface StethoscopeCallback {
        void onStethoscope();
        void onMedia();
        void onOutPlay();
    }
    
    /**
     * Same methods as the helper callback, so callers of startPlaying can use this type name
     * instead of the helper's.
     */
    public interface CallBack extends MediaPlayerHelper.CallBack {
        
    }
}
