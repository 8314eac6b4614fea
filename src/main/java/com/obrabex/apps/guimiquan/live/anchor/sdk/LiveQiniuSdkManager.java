/*
 * Runs a camera live stream through the SDK's MediaStreamingManager and reports results to the
 * host through LiveQiniuSdkCallback. The host calls init, then prepare with the stream JSON, then
 * start; pause, resume, stop and destroy control the session afterwards. SDK state callbacks and
 * the short-lived threads used for flash, beauty and camera changes post numbered messages to
 * mHandler, so host callbacks run on the thread that built this object. A disconnect starts a
 * four-minute LiveCountDownKiller, which closes the live session unless the STREAMING state
 * arrives first. I/O errors are retried up to three times.
 */
package com.obrabex.apps.guimiquan.live.anchor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveQiniuSdkManager implements StreamStatusCallback, StreamingSessionListener, StreamingStateChangedListener {
    private final Context mContext;
    private MediaStreamingManager mMediaStreamingManager;
    private final LiveQiniuSdk mLiveQiniuSdk;
    private final LiveQiniuSdkCallback mLiveQiniuSdkCallback;
    /**
     * Both flags hold the last state that was applied and are toggled before the SDK call that
     * applies them.
     */
    private boolean mIsFlashOpen;
    private boolean mIsBeautyOpen;
    /**
     * Volatile so that the value written in onStateChanged is seen by whichever thread calls
     * captureFrame.
     */
    private volatile boolean mIsStreaming;
    /**
     * True after stop, pause or destroy. While true, IOERROR triggers no retry and no poor-network
     * tip.
     */
    private boolean mIsUserStopStreaming;
    /**
     * Counts IOERROR retries since the last STREAMING state, which resets it to 0.
     */
    private int mRetryLoadingCount;
    /**
     * Holds a CAMERA_FACING_ID ordinal, and getCameraFacingId maps it back to a facing.
     */
    private int mCurrentCameraFacingIndex;
    /**
     * Null while no countdown runs. The start and stop helpers keep at most one at a time.
     */
    private LiveCountDownKiller mCountDownKiller;

    private LiveCountDownKiller.Killer killer = new LiveCountDownKiller.Killer() {
        @Override
        public void kill() {
            mLiveQiniuSdkCallback.close();
        }

        @Override
        public void count(long time) {
            // Warns only after 30 s without reconnecting, then every fifth second: the tip shows
            // at 30000, 35000 and 40000, but not at 31000.
            if (time >= 30000) {
                if ((time / 1000) % 5 == 0) {
                    GmqTip.show(mContext, "网络状况不佳，请检查网络设置");
                }
            }
        }
    };

    /**
     * Message codes: 256 starts streaming, 257 stops it, 258 carries an Object[] of status text
     * and loading flag, 259 to 263 report camera, flash and beauty results, 264 finishes, 265
     * shows the poor-network tip, 266 reports the permission problem, 267 and 268 start and stop
     * the countdown. The Looper comes from the constructing thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    startStreaming();
                    break;
                case 257:
                    ULog.d("stopStreaming.res=" + mMediaStreamingManager.stopStreaming());
                    break;
                case 258:
                    Object[] param = (Object[]) msg.obj;
                    mLiveQiniuSdkCallback.updateStatus((String) param[0], (Boolean) param[1]);
                    break;
                case 259:
                    mLiveQiniuSdkCallback.switchCamera(mCurrentCameraFacingIndex == 1);
                    break;
                case 260:
                    Tip.show(mContext, "摄像头切换失败");
                    break;
                case 261:
                    mLiveQiniuSdkCallback.switchFlash(mIsFlashOpen);
                    break;
                case 262:
                    // Uses the same index-1 test that message 259 passes to the host as its
                    // front-camera flag.
                    if (mCurrentCameraFacingIndex == 1) {
                        Tip.show(mContext, "前置摄像头不支持闪光灯");
                    } else {
                        Tip.show(mContext, "闪光灯打开失败");
                    }
                    break;
                case 263:
                    mLiveQiniuSdkCallback.switchBeauty(mIsBeautyOpen);
                    break;
                case 264:
                    mLiveQiniuSdkCallback.finish();
                    break;
                case 265:
                    Tip.show(mContext, mContext.getString(R.string.net_poor));
                    break;
                case 266:
                    mLiveQiniuSdkCallback.permissionForbidden();
                    break;
                case 267:
                    startCountDownKillerIfNeed();
                    break;
                case 268:
                    stopCountDownKillerIfNeed();
                    break;
                default:
                    break;
            }
        }
    };

    public LiveQiniuSdkManager(Context context, LiveQiniuSdkCallback callback) {
        mContext = context;
        mLiveQiniuSdk = new LiveQiniuSdk();
        mLiveQiniuSdkCallback = callback;
    }

    private void startCountDownKillerIfNeed() {
        // Repeated disconnects while a countdown runs do not restart it, so the four minutes are
        // counted from the first disconnect.
        if (mCountDownKiller == null) {
            mCountDownKiller = new LiveCountDownKiller(4 * 60 * 1000, killer);
            mCountDownKiller.start();
        }
    }

    public void stopCountDownKillerIfNeed() {
        if (mCountDownKiller != null) {
            mCountDownKiller.stop();
            // Cleared so the next disconnect creates a fresh countdown that starts from zero.
            mCountDownKiller = null;
        }
    }

    private boolean isHWVideoEncodeNotSupport() {
        return Build.VERSION.SDK_INT < 18;
    }

    private boolean isSWVideoEncodeNotSupport() {
        return Build.VERSION.SDK_INT < 15;
    }

    public void init(AspectFrameLayout previewLayout, GLSurfaceView preview) {
        // Only shows a tip and then goes on initialising.
        if (isSWVideoEncodeNotSupport()) {
            Tip.show(mContext, mContext.getString(R.string.live_sw_encode_not_support));
        }
        AVCodecType codecType = AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC;
        // Below API 18 both video and audio use software codecs; otherwise both use hardware
        // codecs.
        if (isHWVideoEncodeNotSupport()) {
            codecType = AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC;
        }
        ULog.d("AVCodecType:" + codecType);
        previewLayout.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        mMediaStreamingManager = new MediaStreamingManager(mContext, previewLayout, preview, codecType);
        mMediaStreamingManager.setNativeLoggingEnabled(ReleaseConfig.LOG_OPEN);
        CameraStreamingSetting cameraStreamingSetting = mLiveQiniuSdk.getCameraStreamingSetting();
        // Seeds the camera index from the facing that LiveQiniuSdk chose.
        mCurrentCameraFacingIndex = cameraStreamingSetting.getCameraFacingId().ordinal();
        mMediaStreamingManager.prepare(cameraStreamingSetting, mLiveQiniuSdk.getMicrophoneStreamingSetting(), null, mLiveQiniuSdk.getProfile());
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamingStateListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        // Posts the initial camera and beauty states so the host UI matches the settings from the
        // start.
        mHandler.sendEmptyMessage(259);
        mIsBeautyOpen = cameraStreamingSetting.getVideoFilterType() == CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY;
        mHandler.sendEmptyMessage(263);
    }

    /**
     * Needs init first because it uses mMediaStreamingManager. Returns false when the JSON does
     * not parse, and in that case the profile is left unchanged.
     */
    public boolean prepare(String streamJson) {
        try {
            JSONObject json = new JSONObject(streamJson);
            StreamingProfile.Stream stream = new StreamingProfile.Stream(json);
            StreamingProfile profile = mLiveQiniuSdk.getProfile();
            profile.setStream(stream);
            // The profile object is shared with LiveQiniuSdk, so it is handed back to the manager
            // for the new stream to take effect.
            mMediaStreamingManager.setStreamingProfile(profile);
            return true;
        } catch (JSONException e) {
            ULog.d("stremJson fail,streamJson=" + streamJson);
            e.printStackTrace();
        }
        return false;
    }

    public void start() {
        mIsUserStopStreaming = false;
        mHandler.sendEmptyMessageDelayed(256, 50);
    }

    public void stop() {
        stopCountDownKillerIfNeed();
        mIsUserStopStreaming = true;
        // Drops every queued message, including delayed starts, status updates and countdown
        // starts, before the stop is posted 50 ms later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(257, 50);
    }

    public void resume() {
        mIsUserStopStreaming = false;
        mMediaStreamingManager.resume();
    }

    public void pause() {
        stopCountDownKillerIfNeed();
        mIsUserStopStreaming = true;
        // Unlike stop, no stopStreaming message is posted. The SDK's pause is called directly.
        mHandler.removeCallbacksAndMessages(null);
        mMediaStreamingManager.pause();
    }

    public void destroy() {
        stopCountDownKillerIfNeed();
        mIsUserStopStreaming = true;
        mMediaStreamingManager.destroy();
    }

    public void switchFaceBeauty() {
        // Each toggle runs on a new thread, and its result returns to the host through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setVideoBeautyType();
            }
        }).start();
    }

    public void switchFlash() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setFlashState();
            }
        }).start();
    }

    public void switchCamera() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCameraState();
            }
        }).start();
    }

    public void captureFrame() {
        // The host gets a null bitmap right away when not streaming, so every call ends in a
        // captureFrame callback.
        if (!mIsStreaming) {
            mLiveQiniuSdkCallback.captureFrame(null);
            return;
        }
        mMediaStreamingManager.captureFrame(720, 1280, new FrameCapturedCallback() {

            @Override
            public void onFrameCaptured(Bitmap bitmap) {
                mLiveQiniuSdkCallback.captureFrame(bitmap);
            }
        });
    }

    private void setFlashState() {
        // The flag is flipped before the SDK call and flipped back when the SDK reports failure.
        mIsFlashOpen = !mIsFlashOpen;
        boolean result = mIsFlashOpen ? mMediaStreamingManager.turnLightOn() : mMediaStreamingManager.turnLightOff();
        if (result) {
            mHandler.sendEmptyMessage(261);
        } else {
            mHandler.sendEmptyMessage(262);
            mIsFlashOpen = !mIsFlashOpen;
        }
    }

    private void setVideoBeautyType() {
        mIsBeautyOpen = !mIsBeautyOpen;
        mMediaStreamingManager.setVideoFilterType(mIsBeautyOpen ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
        mHandler.sendEmptyMessage(263);
    }

    private void setCameraState() {
        // Steps through the cameras modulo their count. With two cameras, index 0 becomes 1 and 1
        // becomes 0.
        mCurrentCameraFacingIndex = (mCurrentCameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        boolean result = mMediaStreamingManager.switchCamera(getCameraFacingId(mCurrentCameraFacingIndex));
        if (result) {
            mHandler.sendEmptyMessage(259);
        } else {
            mCurrentCameraFacingIndex = (mCurrentCameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            mHandler.sendEmptyMessage(260);
        }
    }

    private CameraStreamingSetting.CAMERA_FACING_ID getCameraFacingId(int mCurrentCameraFacingIndex) {
        // Any index that is not the back or front ordinal maps to the third facing.
        if (mCurrentCameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (mCurrentCameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
    }

    private void startStreaming() {
        // startStreaming runs on a new thread on each call, so calls from the handler and from
        // state callbacks never run it on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ULog.d("startStreaming.res=" + mMediaStreamingManager.startStreaming());
            }
        }).start();
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        String result = null;
        boolean isLoading = false;
        switch (state) {
            case PREPARING:
                isLoading = true;
                mIsStreaming = false;
                result = mContext.getString(R.string.boot_live);
                break;
            case READY:
                mIsStreaming = false;
                result = mContext.getString(R.string.boot_live);
                // READY starts streaming by itself, so it does not wait for the host to call
                // start.
                startStreaming();
                isLoading = true;
                break;
            case CONNECTING:
                mIsStreaming = false;
                isLoading = true;
                result = mContext.getString(R.string.live_streaming_connect);
                break;
            case STREAMING:
                mIsStreaming = true;
                // Reaching STREAMING cancels any running countdown and resets the retry count.
                mHandler.sendEmptyMessage(268);
                mRetryLoadingCount = 0;
                result = mContext.getString(R.string.live_streaming);
                break;
            case OPEN_CAMERA_FAIL:
                ULog.d("OPEN_CAMERA_FAIL");
                mHandler.sendEmptyMessage(266);
                break;
            case DISCONNECTED:
                mIsStreaming = false;
                // Each disconnect-type state posts 267. Because of the guard in
                // startCountDownKillerIfNeed, only the first one starts the timer.
                mHandler.sendEmptyMessage(267);
                ULog.d("连接中断...");
                isLoading = true;
                result = mContext.getString(R.string.live_streaming_last);
                break;
            case AUDIO_RECORDING_FAIL:
                ULog.d("AUDIO_RECORDING_FAIL");
                break;
            case IOERROR:
                mIsStreaming = false;
                mHandler.sendEmptyMessage(267);
                ULog.d("直播发生错误");
                isLoading = true;
                result = mContext.getString(R.string.live_streaming_last);
                if (!mIsUserStopStreaming) {
                    // With the network connected, the first three IOERRORs each retry, and the
                    // fourth shows tip 265. With no network, the tip shows at once.
                    if (mRetryLoadingCount < 3 && NetUtil.isConnected(mContext)) {
                        mRetryLoadingCount++;
                        startStreaming();
                    } else {
                        mHandler.sendEmptyMessage(265);
                    }
                }
                break;
            case SHUTDOWN:
                mIsStreaming = false;
                ULog.d("SHUTDOWN...");
                break;
            case UNKNOWN:
                mIsStreaming = false;
                mHandler.sendEmptyMessage(267);
                ULog.d("直播发生异常错误");
                isLoading = true;
                result = mContext.getString(R.string.live_streaming_last);
                break;
            case CAMERA_SWITCHED:
                ULog.d("camera switched fail");
                break;
            case TORCH_INFO:
                ULog.d("flash open fail");
                break;
            case INVALID_STREAMING_URL:
                ULog.e("Invalid streaming url:" + extra);
                // falls through: an invalid url is handled like an unauthorized one
            case UNAUTHORIZED_STREAMING_URL:
                mIsStreaming = false;
                ULog.e("Unauthorized streaming url:" + extra);
                // Returns before the status update, so these states only post the finish message.
                mHandler.sendEmptyMessage(264);
                return;
        }
        ULog.d("onStateChanged.state=" + result);
        // States that leave result null, such as OPEN_CAMERA_FAIL or SHUTDOWN, send no status
        // update.
        if (!TextUtils.isEmpty(result)) {
            mHandler.obtainMessage(258, new Object[]{result, isLoading}).sendToTarget();
        }
    }

    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        // When audio recording fails, the encoding type is switched to SW_VIDEO_CODEC and
        // streaming is restarted. Returning true tells the SDK the failure was handled.
        mMediaStreamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
        mMediaStreamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int code) {
        // Reports as handled only if the restart call succeeds.
        return mMediaStreamingManager.startStreaming();
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> size) {
        Camera.Size result = null;
        if (size != null) {
            for (Camera.Size s : size) {
                if (s.height >= 480) {
                    result = s;
                    break;
                }
            }
        }
        if (result != null) {
            ULog.d("selected size :" + result.width + "x" + result.height);
        }
        return null;
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        // totalAVBitrate is divided by 1024 for the kbps figure.
        ULog.d("bitrate:" + streamStatus.totalAVBitrate / 1024 + " kbps"
                + "\naudio:" + streamStatus.audioFps + " fps"
                + "\nvideo:" + streamStatus.videoFps + " fps");
    }

    /**
     * Every method except captureFrame reaches the host on mHandler's thread. close comes from the
     * countdown's handler, which is created while mHandler handles message 267.
     */
    public interface LiveQiniuSdkCallback {
        void finish();

        void close();

        void switchFlash(boolean isFlashOpen);

        void switchCamera(boolean isFrontCamera);

        void updateStatus(String status, boolean isLoading);

        void captureFrame(Bitmap bitmap);

        void switchBeauty(boolean isBeautyOpen);

        void permissionForbidden();
    }
}
