/*
 * Records microphone audio to an AMR file with Android's MediaRecorder and reports live volume,
 * success with a capped duration, or a numbered failure through CallBack. startRecord prepares the
 * recorder on the caller's thread and starts it on a worker thread. The worker posts the outcome
 * back to a Handler created on the caller's thread, which then starts RecordTimer to poll
 * amplitude every 80 ms and enforce the maximum length. endRecord and cancelRecord stop the
 * recorder only after start has succeeded; before that they just set a flag that the start handler
 * acts on. The recorder field and the started flag are shared with the timer thread and guarded by
 * this object's monitor.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * callback call in UI Thread
 */
public class MediaRecorderHelper {
    private static final String TAG = MediaRecorderHelper.class.getSimpleName();
    
    /**
     * True from startRecord until a stop, cancel or failure clears it; while it is set, further
     * startRecord calls are ignored.
     */
    private boolean _isRecording = false;//预备，开始，录音均为true
    /**
     * Set only after MediaRecorder.start returns inside startWithSyn and cleared by stopRecord;
     * the timer checks it under the object lock before sampling amplitude.
     */
    private boolean _isRecorderStarted = false;//是否最终启动到mediarecorder的start函数
    /**
     * _isEnding and _isCanceling hold an end or cancel that was requested before the recorder
     * started; the start handler checks them once start succeeds, and stopRecord clears both.
     */
    private boolean _isEnding = false;
    private boolean _isCanceling = false;
    
    private MediaRecorder _mediaRecoder;
    /**
     * Stamped when RecordTimer starts, not when MediaRecorder starts; it stays 0 if no callback
     * was given, which endRecord treats as too short.
     */
    private long _startTime;
    private String _filePath;
    /**
     * Both limits are in milliseconds and are compared with differences of Date.getTime values.
     */
    private int _maxDurationTime;
    private int _minDUrationTime;
    private Context _context;
    private CallBack _callBack;
    private RecordTimer _recordTimer;
   
    public MediaRecorderHelper (Context context, int maxDurationTime, int minDurationTime){
        this._context = context;
        this._maxDurationTime = maxDurationTime;
        this._minDUrationTime = minDurationTime;
    }

    /**
     * Ignored while a recording is in progress; otherwise it releases any leftover recorder,
     * stores the path and callback, and records AMR narrowband. Handlers are created on the
     * calling thread, so that thread needs a Looper and the callbacks run on it.
     */
    public void startRecord(String filePath, CallBack callBack) {
        if (_isRecording) {
            logMsg("warm startrecord when isRecorderStarting ture");
            return;
        }
        
        // Releases a recorder left over from an earlier session before a new one is created.
        stopRecord();
        
        this._filePath = filePath;
        this._callBack = callBack;
        startRecord(this._filePath, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.AudioEncoder.AMR_NB, this._callBack);
    }

    private void startRecord(String filePath, int outputFormat, int audioEncoder, CallBack callBack){        
        // Set before setup so that any failure path through onFialed clears it again.
        this._isRecording = true;
        
        File file = new File(filePath);
        // An existing file at the path is removed before recording; the delete result is only
        // logged.
        if (file.exists()) {
            boolean deleteResult = file.delete();
            logMsg("startRecord file delete:", deleteResult, filePath);
        }
                
        try {
            _mediaRecoder = new MediaRecorder();
            _mediaRecoder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _mediaRecoder.setOutputFormat(outputFormat);
            _mediaRecoder.setAudioEncoder(audioEncoder);
            // The recorder's own limit is one second past the configured maximum, so RecordTimer
            // normally ends the take first; with a 60000 ms maximum, the recorder would stop
            // itself at 61000 ms.
            _mediaRecoder.setMaxDuration(_maxDurationTime + 1000);          //多设置1s
            _mediaRecoder.setOutputFile(filePath);
            _mediaRecoder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra){
                    // Both limit notices end the take through endRecord, the same path a user stop
                    // takes.
                    switch(what){
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                        logMsg("record stop by max duration,what:" + what + "extra:" + extra);
                        onStopByMaxDuration();
                        break;
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                        logMsg("record stop by max filesize,what:" + what + "extra:" + extra);
                        onStopByMaxFile();
                        break;
                    case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                        logMsg("record unknown info,what:" + what + "extra:" + extra);
                    }
                }
            });
            // Runtime recorder errors release the recorder and report failure code 2.
            _mediaRecoder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
                @Override
                public void onError(MediaRecorder mr, int what, int extra){
                    logErrorMsg("record error,what:" + what + ",extra:" + extra);
                    onFialed(2);
                    MtaNewCfg.count(_context, "v240_voicebug_report", "error with what=" + what + ",extra=" + extra);
                }
            });
            // Failure codes from setup: 1 when prepare throws IOException or
            // IllegalStateException, and 5 for any other exception; each case also records a count
            // event through MtaNewCfg.count.
            _mediaRecoder.prepare();
        } catch (IOException e) {
            logMsg("startRecord", "prepare() failed");
            onFialed(1);
            MtaNewCfg.count(_context, "v240_voicebug_report", "prepare with io exception");
            return;
        } catch (IllegalStateException e) {
            logMsg("startRecord", "prepare() failed");
            onFialed(1);
            MtaNewCfg.count(_context, "v240_voicebug_report", "prepare with IllegalStateException");
            return;
        } catch (Exception e) {
            logMsg("startRecord", "init error,might be permission deny");
            onFialed(5);
            MtaNewCfg.count(_context, "v240_voicebug_report", "init with " + e.getClass().getSimpleName() + ",might be permission deny");
            return;
        }
        
        // Without a callback, no RecordTimer is made, so no volume updates arrive, the timer-based
        // limit does not apply and _startTime stays 0.
        if (callBack != null) {
            this._recordTimer = new RecordTimer(callBack);
        }
        
        start();
    }
    
    /**
     * MediaRecorder.start runs on a worker thread, and its result comes back to a Handler bound to
     * the calling thread as message 0 for success or 1 for failure, which reports code 4.
     */
    private void start() {
        logMsg("start with mediarecorder:", this._mediaRecoder);
        
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what) {
                //（状态位主要为了防止因为用户已进行取消或停止操作，而因为异步导致的开启成功而引起的逻辑混乱）
                case 0: //start success
                    // An end or cancel that arrived while start was pending is carried out now,
                    // before any timer starts; an end here finds _startTime still 0 and so reports
                    // failure code 3.
                    if (_isEnding) {
                        endRecord();
                    } else if (_isCanceling) {
                        cancelRecord();
                    } else {
                        if (_recordTimer != null) {
                            _recordTimer.start();
                        }
                    }
                    break;
                case 1: //start fail
                    onFialed(4);
                    break;
                }
            }
            
        };
        
        Thread threadStart = new Thread(){
            @Override  
            public void run() {
                boolean startRecorderResult = startWithSyn();
                if (startRecorderResult) {
                    handler.obtainMessage(0).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }; 
        threadStart.start();
    }
    
    /**
     * 如果还未prepare，则会执行到状态位（_isCanceling）,不停止本身，停止操作由prepare之后start的线程最后一步进行
     */
    public void cancelRecord() {
        logMsg("cancel recorder");
        if (!_isRecorderStarted) {
            logMsg("cancel record when record has not start");
            _isCanceling = true;
            return;
        }
        
        _isRecording = false;
        
        stopRecord();
        deleteAudioFile();  
        
        resetInfo();
        _isCanceling = false;
    }

    /**
     * 如果还未prepare，则会执行到状态位（_isEnding）,不停止本身，停止操作由prepare之后start的线程最后一步进行
     */
    public void endRecord() {
        logMsg("end recorder");
        if (!_isRecorderStarted) {
            logMsg("end record when record has not start");
            _isEnding = true;
            return;
        }
        
        _isRecording = false;
        
        long endTime = new Date().getTime();
        long duration = endTime - _startTime;
        
        // The recorder is stopped and released before the result is reported, so the file is
        // closed when onSucc receives its path.
        stopRecord();
        
        if ((_startTime <= 0) || 
                (duration < _minDUrationTime)) {
            //錄音時間太短会掛，需要處理成可以handle的格式
            if (_callBack != null) {
                logMsg("end record fail by short time");
                _callBack.onFail(3);
                deleteAudioFile();
            } 
        } else {
            long finalDuratoin = Math.min(_maxDurationTime, duration);
            if (_callBack != null) {
                _callBack.onSucc(_filePath, finalDuratoin);
            }
        }
        
        resetInfo();
        _isEnding = false;
    }
    
    /**
     * Synchronized with stopRecord and the timer's amplitude read, so the recorder cannot be
     * released while start runs; audio focus is requested here and dropped in stopWithSyn.
     */
    private synchronized boolean startWithSyn(){
        TalkAudioFocusManager.getInstance().requestAudioFocus(_context, TalkAudioFocusManager.RECORDER_FOCUS);
        try {
            _mediaRecoder.start(); 
        } catch(IllegalStateException e) {
            logErrorMsg("start recoder catch illegalstateexception");
            MtaNewCfg.count(_context, "v240_voicebug_report", "start recorder with IllegalStateException");
            return false;
        }
        _isRecorderStarted = true;
        return true;
    }
    
    /**
     * Called only from stopRecord while it holds the object lock; it cancels the timer, drops
     * audio focus, then stops and releases the recorder and clears both references.
     */
    private void stopWithSyn() {
        if (_recordTimer != null) {
            _recordTimer.stop();
        }
        TalkAudioFocusManager.getInstance().removeAudioFocus(_context, TalkAudioFocusManager.RECORDER_FOCUS);
        try {
            // stop can throw a RuntimeException, for example when no valid audio has been captured
            // yet; it is only logged so that release still runs.
            _mediaRecoder.stop();
        } catch (RuntimeException e) {
            logErrorMsg("stop mediarecorder imideatly after start",e);
        }
        _mediaRecoder.release();
        
        _recordTimer = null;
        _mediaRecoder = null;
    }
    
    /**
     * Resets the pending end and cancel flags and the started flag, then releases the recorder if
     * there is one; with no recorder it only logs.
     */
    private synchronized void stopRecord() {
        logMsg("stop record");
        
        this._isEnding = false;
        this._isCanceling = false;
        this._isRecorderStarted = false;
        if (_mediaRecoder != null) {
            stopWithSyn();
        } else {
            logErrorMsg("stop with mediaRecorder null");
        }
    }
    
    /**
     * Clearing the callback means later events of the session reach no one; clearing the path
     * makes a still-running timer task return at its null check.
     */
    private void resetInfo() {
        this._callBack = null;
        this._filePath = null;
        this._startTime = 0;
    }
    
    /**
     * Shared failure path: it clears the recording flag, releases the recorder, reports the code,
     * then drops the callback so later events of that session are not reported.
     */
    private void onFialed(int resultCode){
        this._isRecording = false;
        
        stopRecord();
        
        if (this._callBack != null) {
            this._callBack.onFail(resultCode);
        }
        
        this.resetInfo();
    }
    
    private void onStopByMaxDuration(){
        endRecord();
    }
    
    private void onStopByMaxFile(){
        endRecord();
    }
    
    /**
     * Needs the stored path, so callers run it before resetInfo nulls that path.
     */
    private void deleteAudioFile(){
        if (_filePath == null) {
            return;
        }
        
        File file = new File(_filePath);
        if (!file.exists()) {
            return;
        }
        
        if (file.delete()) {
            logMsg("delete audio file succ:" + _filePath);
        } else {
            logErrorMsg("delete audio file fial:" + _filePath);
        }
    }
    
    /**
     * Joins each argument's toString with a trailing comma, so every argument must be non-null.
     */
    private void logMsg(Object... msgs) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < msgs.length; i++) {
            buffer.append(msgs[i].toString());
            buffer.append(",");
        }
        
        SwitchLogger.d(TAG, buffer.toString());
    }
    
    private void logErrorMsg(Object... msgs) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < msgs.length; i++) {
            buffer.append(msgs[i].toString());
            buffer.append(",");
        }
        
        SwitchLogger.e(TAG, buffer.toString());
    }
    
    /**
     * Runs a java.util.Timer every 80 ms on its own thread and posts volume updates and the
     * max-duration stop to a Handler bound to the thread that built it; the callback and endRecord
     * run on that thread.
     */
    private class RecordTimer {
        private final static int MSG_REFRESH_VOIMUM = 1;
        private final static int MSG_STOP_BY_MAX_DURATION = 2;

        private Timer _timer;
        private CallBack _callBack;
        private Handler _handler;
        
        
        public RecordTimer(CallBack callBack) {
            this._callBack = callBack;
            
            _handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_REFRESH_VOIMUM:
                        long duration = 0;
                        // Elapsed time is reported as 0 until _startTime is set.
                        if (_startTime > 0) {
                            duration = new Date().getTime() - _startTime;
                        }    
                        
                        Float weight = (Float) msg.obj;
                        _callBack.onRecorde(_startTime, duration, weight);
                        break;
                    case MSG_STOP_BY_MAX_DURATION:
                        logMsg("time out of max duration");
                        onStopByMaxDuration();
                        break;
                        
                    }
                }
            };
        }
        
        /**
         * Stamps _startTime, which endRecord and the volume messages use as the session start; a
         * second start while running is ignored.
         */
        public void start() {
            if (isStart()) {
                logMsg("start timer when timer has start");
                return;
            }
            
            _startTime = new Date().getTime();
            
             _timer = new Timer();
             _timer.schedule(new TimerTask() {
                public void run() {
                    if (_filePath == null) {
                        logMsg("timer run file null");
                        return;
                    }
                    
                    long currentTime = new Date().getTime();
                    long duration = currentTime - _startTime;
                    
                    // Example: with a 60000 ms maximum, the first tick at or past 60000 ms posts
                    // the stop and cancels this timer, about a second before the recorder's own
                    // limit.
                    if (duration >= _maxDurationTime) {
                        logMsg("time out of max duration，startTime =" + _startTime + ",maxDureationTime = " + _maxDurationTime);
                        _handler.obtainMessage(MSG_STOP_BY_MAX_DURATION).sendToTarget();
                        stop();    //must stop timer
                        return;
                    }
                    
                    float volume = 0F;
                    float amplitude;
                    // Holds the same lock as stopRecord, so the recorder cannot be released
                    // between the null check and getMaxAmplitude.
                    synchronized (MediaRecorderHelper.this) {
                        if (_mediaRecoder == null || !_isRecorderStarted) {
                            return;
                        }
                        amplitude = _mediaRecoder.getMaxAmplitude();
                    }
                    // Maps amplitude to a volume from 0 to 1: 20000 or more gives 1, and below
                    // that x = amplitude / 20000 goes through 4x^3 - 6x^2 + 3x. Example: amplitude
                    // 5000 gives x = 0.25 and volume 0.0625 - 0.375 + 0.75 = 0.4375.
                    if (amplitude > 0F) {
                        final float AMP_MAX = 20000F;
                        if (AMP_MAX <= amplitude) {
                            volume = 1F;
                        } else {
                            //用3阶函数曲线拟合,图形在[0,1]中，x=0,y=0, x=0.5,y=0.5,x=1,y=1
                            double xTempPow = Math.pow(amplitude / AMP_MAX, 3);
                            double xTempPow2 = Math.pow(amplitude / AMP_MAX, 2);
                            volume = (float) ((4F * xTempPow) - (6F * xTempPow2 ) + (3F * (amplitude / AMP_MAX))); 
                        }
                    }
                    
                    if (volume > 1F) {
                        volume = 1F;
                    }
                    
                    _handler.obtainMessage(MSG_REFRESH_VOIMUM, volume).sendToTarget();
                }
            }, 0, 80); 
        }
        
        /**
         * Cancelling and nulling the timer makes isStart report false, so start can run again.
         */
        public void stop() {
            if (_timer != null) {
                _timer.cancel();
            }
            _timer = null;
        }
        
        public boolean isStart() {
            return _timer != null;
        }
    }
  
    /**
     * onRecorde gets the session start time, elapsed milliseconds and a volume from 0 to 1; onSucc
     * gets the file path and the duration capped at the maximum; onFail gets codes 1 to 5 as set
     * in this class.
     */
    public interface CallBack{
        public void onRecorde(long startTime, long duration, float weight);
        public void onSucc(String filePath, long duration);
        public void onFail(int resultCode);
    }
}
