/*
 * Drives an Android MediaRecorder from a Camera that is already open, using an integer state: 0
 * idle, 1 prepared, 2 starting on a worker thread, 3 recording. The public start picks a frame
 * rate. prepare then unlocks the camera and configures the recorder, and the private start calls
 * MediaRecorder.start off the calling thread. The result comes back through StartHandler, which
 * completes the move to state 3. finish and clear can arrive during state 2, so they only set
 * flags that the handler acts on later. Outcomes reach the caller through RecordCallback.
 */
package com.obrabex.apps.guimiquan.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoRecordHelper {
    private Camera _camera ;
    private MediaRecorder _mediarecorder ;
    private RecordCallback _callback;
    private int _width  ;
    private int _height ;
    private String _targetFile ;

    /**
     * Every transition below checks this first: 0 idle, 1 recorder prepared with the camera
     * unlocked, 2 MediaRecorder.start running on a worker thread, 3 recording.
     */
    private int _state = 0;
    /**
     * Set when finish is called during state 2, so that the handler stops the recording as soon as
     * it starts instead of reporting onStart.
     */
    private boolean _finishing = false;
    /**
     * Set when clear is called while state is 2. The handler then releases the recorder once the
     * start result arrives.
     */
    private boolean _cleared = false;
    /**
     * Frame rates in order of preference; initFramRate keeps the first one that the camera lists
     * as a supported preview rate.
     */
    private static final int[] FRAME_RATE_PRIORITY = new int[] {24,25,20,30,15,35,10,60,120};
    /**
     * Stays -1 until initFramRate finds a rate; once positive it is reused by later start calls
     * without asking the camera again.
     */
    private int _frameRate = -1;
    /**
     * Replaced by each private start call, so isCancel only silences the handler of the start that
     * is currently in flight.
     */
    private StartHandler _handler;

    public VideoRecordHelper(String targetFile,int width,int height,RecordCallback callback) {
        _targetFile = targetFile ;
        _width = width ;
        _height = height ;
        _callback = callback ;
    }

    /**
     * Receives the worker thread's result (what 0 when the recorder started, 1 when start threw)
     * on the thread that created it, and completes or undoes the state-2 transition.
     */
    public class StartHandler extends Handler{
        /**
         * Set by reset while in state 2, so a result from an abandoned start is ignored.
         */
        private boolean isCancel ;
        @Override
        public void handleMessage(Message msg) {
            if(isCancel){
                return ;
            }
            if(_cleared){
                // clear came while start was running: the recorder is only stopped and released
                // now, and the camera and callback, which the caller has given up, are left alone.
                if(msg.what == 0 && _mediarecorder != null){
                    try{
                        _mediarecorder.stop();
                    }catch(Exception e){
                        log("record time too short");
                    }
                }
                deleteTargetFile();
                destroyRecorder();
                _state = 0;
                return ;
            }
            // Recording is live. A finish that came during state 2 is carried out now; it goes
            // through pause, so the caller gets onFinished and no onStart.
            if(msg.what == 0){
                _state = 3;
                if(_finishing){
                    finish();
                }else{
                    if(_callback != null){
                        _callback.onStart();
                    }
                }
            }else if(msg.what == 1){
                // reset sees state 2 here, so it cancels this handler, relocks the camera and
                // releases the recorder before onError(2) is sent.
                reset();
                if(_callback != null){
                    _callback.onError(2);
                }
            }
            // Cleared after either result, so a finish meant for one start does not carry over
            // into the next.
            _finishing = false;
        }
    }

    public void start(Camera camera,boolean isPortrait){
        if(camera == null){
            return ;
        }
        // A call during state 2 is dropped. From state 1 or 3 the old session is torn down first;
        // from state 3 this goes through pause, which reports onFinished.
        if(_state != 0){
            if(_state == 2){
                return ;
            }
            logStateError("start");
            if(_state == 3){
                pause();
            }
            reset();
        }

        // initFramRate and prepare both read _camera, so it must be stored before either is
        // called.
        _camera = camera ;
        // If no usable frame rate is found, the call ends with onError(3) and the state stays 0.
        boolean succ = initFramRate();
        if(!succ){
            if(_callback != null){
                _callback.onError(3);
            }
            return ;
        }
        // prepare reports its own failures through the callback and resets to state 0, so this
        // call just stops.
        succ = prepare(isPortrait);
        if(!succ){
            return ;
        }
        start();
    }

    /**
     * Stops an active recording, only from state 3, and returns to idle. stop throws when too
     * little has been recorded; in that case the file is deleted and onError(1) replaces
     * onFinished. Both paths relock the camera that prepare unlocked.
     */
    private void pause(){
        if(_state != 3){
            logStateError("pause");
            return ;
        }
        if(_mediarecorder != null){
            try{
                _mediarecorder.stop();
            }catch(Exception e){
                log("record time too short");
                deleteTargetFile();
                destroyRecorder();
                if(_camera != null){
                    _camera.lock();
                }
                _state = 0;
                if(_callback != null){
                    _callback.onError(1);
                }
                return ;
            }
            if(_camera != null){
                _camera.lock();
            }
        }
        // Releases the recorder after a normal stop; the camera was already relocked above.
        destroyRecorder();
        _state = 0;
        if(_callback != null){
            _callback.onFinished();
        }
    }

    /**
     * During state 2 the stop is deferred to StartHandler. In state 3 it goes through pause. In
     * any other state it only sets the state to 0.
     */
    public void finish(){
        if(_state == 2){
            _finishing = true;
            return ;
        }
        if(_state == 3){
            pause();
        }
        _state = 0;
    }

    /**
     * During state 2 the work is deferred through _cleared. Otherwise an active recording is
     * stopped through pause, which from state 3 still reports onFinished, and then the recorder is
     * released.
     */
    public void clear(){
        if(_state == 2){
            _cleared = true;
            return ;
        }
        if(_state != 0){
            pause();
        }
        destroy();
    }

    private void destroy(){
        destroyRecorder();
    }

    /**
     * Tries the entries of FRAME_RATE_PRIORITY in order against the camera's supported preview
     * rates and falls back to the camera's first rate. Example: with supported rates [15, 30], the
     * loop finds no match for 24, 25 or 20 and settles on 30. Returns false only when no positive
     * rate results.
     */
    private boolean initFramRate(){
        if(_camera == null){
            return false;
        }
        Camera.Parameters parameters;
        if(_frameRate > 0){
            return true;
        }
        parameters = _camera.getParameters();
        List<Integer> rates = parameters.getSupportedPreviewFrameRates();
        boolean hadPriority = false ;
        for(Integer frameRate : FRAME_RATE_PRIORITY){
            for(Integer rate : rates){
                if(frameRate == rate){
                    hadPriority = true;
                    _frameRate = rate;
                    break ;
                }
            }
            if(hadPriority){
                break ;
            }
        }
        // None of the preferred rates is supported, so the first rate the camera reports is used.
        if(_frameRate < 0 && rates.size() > 0){
            _frameRate = rates.get(0);
        }
        if(_frameRate > 0){
            log("in frame rate :"+_frameRate);
            return true;
        }
        return false;
    }

    /**
     * Moves from state 0 to 1 by handing the camera to a configured MediaRecorder. On failure it
     * resets to 0 and reports: an IllegalStateException as onError(4), and any other exception,
     * IOException included, as onPemissionDeny.
     */
    private boolean prepare(boolean isPortrait){
        if(_state != 0){
            logStateError("prepare");
            return false;
        }
        // Set before setup so that reset, in the catch blocks, sees state 1 and relocks the camera
        // unlocked below.
        _state = 1;
        if(_mediarecorder == null){
            _mediarecorder = new MediaRecorder();
        }
        // Removes any file left at the target path before the recorder writes there.
        deleteTargetFile();
        try{
            // A camera must be unlocked before MediaRecorder.setCamera can use it; pause and reset
            // lock it again.
            _camera.unlock();
            _mediarecorder.setCamera(_camera);
            // MediaRecorder needs this order: sources, then output format, then encoders, size and
            // rate, then output file, and prepare last.
            _mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            _mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            _mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The recorder's video width is given _height and its height _width.
            _mediarecorder.setVideoSize(_height, _width);
            _mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            _mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            _mediarecorder.setVideoFrameRate(_frameRate);
            // 512 * 1024 = 524288 bits per second.
            _mediarecorder.setVideoEncodingBitRate(512 * 1024);
            // The hint only tags the file for rotation on playback: 90 degrees for portrait, 270
            // otherwise.
            if(isPortrait){
                _mediarecorder.setOrientationHint(90);
            }else{
                _mediarecorder.setOrientationHint(270);
            }
            _mediarecorder.setOutputFile(_targetFile);
            _mediarecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    log("record error:what :"+what+", extra:"+extra);
                    // Runs asynchronously. It releases the recorder and, while recording, relocks
                    // the camera and returns to idle.
                    destroyRecorder();
                    if(_state == 3){
                        if(_camera != null){
                            _camera.lock();
                        }
                        _state = 0;
                    }
                    if(_callback != null){
                        _callback.onError(4);
                    }
                }
            });
            _mediarecorder.prepare();
            return true ;
        }catch(java.lang.IllegalStateException e){
            log("exception:"+e.getMessage());
            reset();
            if(_callback != null){
                _callback.onError(4);
            }
            return false ;
        }catch(IOException e){
            log("exception:"+e.getMessage());
            reset();
            if(_callback != null){
                _callback.onPemissionDeny();
            }
            return false ;
        }catch (Exception e) {
            log("exception:"+e.getMessage());
            reset();
            if(_callback != null){
                _callback.onPemissionDeny();
            }
            return false ;
        }
    }

    /**
     * Moves from state 1 to 2 and runs MediaRecorder.start on a new thread, which posts message 0
     * or 1 to StartHandler. The handler is bound to the calling thread, so that thread needs a
     * Looper and receives the result.
     */
    private void start(){
        _handler = new StartHandler();
        if(_state != 1){
            logStateError("start");
            return ;
        }
        _state = 2;
        new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    _mediarecorder.start();
                    _handler.obtainMessage(0).sendToTarget() ;
                }catch(IllegalStateException e){
                    e.printStackTrace();
                    _handler.obtainMessage(1).sendToTarget() ;
                }catch (Exception e) {
                    e.printStackTrace();
                    _handler.obtainMessage(1).sendToTarget() ;
                }

            }}).start();
    }

    /**
     * Returns to state 0 from any state, undoing what that state set up. State 3 goes through
     * pause, which reports onFinished or onError(1). State 2 cancels the pending handler result,
     * and states 1 and 2 relock the camera that prepare unlocked.
     */
    private void reset(){
        if(_state == 0){
            return ;
        }
        if(_state == 3){
            pause();
        }else if(_state == 2){
            // The worker thread may still finish start later; with the handler cancelled, its
            // message does nothing.
            _handler.isCancel = true;
            _camera.lock();
        }else if(_state == 1){
            _camera.lock();
        }
        destroyRecorder();
        _state = 0;
    }

    /**
     * Does nothing when no recorder exists; nulling the field makes prepare build a new one next
     * time.
     */
    private void destroyRecorder(){
        if(_mediarecorder != null){
            _mediarecorder.reset();
            _mediarecorder.release();
            _mediarecorder = null;
        }
    }

    /**
     * Skips a null or empty target path; a file that does not exist is not treated as an error.
     */
    private void deleteTargetFile(){
        if(_targetFile != null && _targetFile.length() > 0){
            File file = new File(_targetFile);
            if(file.exists()){
                file.delete();
            }
        }
    }
    private void logStateError(String action){
        log("record "+action+" with error state,current state:"+_state);
    }
    private void log(String info){
        SwitchLogger.d(VideoRecordHelper.class.getSimpleName(), info);
    }

    /**
     * onError codes used above: 1 stop failed after a recording that was too short, 2 start threw,
     * 3 no frame rate found, 4 prepare threw IllegalStateException or the recorder reported an
     * error.
     */
    public interface RecordCallback{

        public void onStart();
        public void onFinished();

        public void onError(int errno);
        public void onPemissionDeny();
    }


}
