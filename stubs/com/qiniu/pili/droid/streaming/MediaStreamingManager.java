// Stand-in for PLDroid streaming's MediaStreamingManager (com.qiniu.pili.droid.streaming). There is
// no camera engine or publisher on this device: it keeps its listeners, reports no state, streams
// nothing (start, light and camera switches answer false) and captures no frame (null).
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {
    private StreamingProfile profile;

    public MediaStreamingManager(Context context, AspectFrameLayout previewLayout, GLSurfaceView preview,
                                 AVCodecType codecType) {
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    /**
     * Always true here; only the profile is kept, and the camera and microphone settings go
     * unused, whereas the library uses them to set up capture.
     */
    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
                           Object watermarkSetting, StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    public boolean resume() {
        return false;
    }

    public void pause() {
    }

    public void destroy() {
    }

    public boolean startStreaming() {
        return false;
    }

    public boolean stopStreaming() {
        return false;
    }

    public void updateEncodingType(AVCodecType codecType) {
    }

    public boolean turnLightOn() {
        return false;
    }

    public boolean turnLightOff() {
        return false;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        return false;
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
    }

    public void captureFrame(int width, int height, final FrameCapturedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFrameCaptured(null);
            }
        });
    }
}
