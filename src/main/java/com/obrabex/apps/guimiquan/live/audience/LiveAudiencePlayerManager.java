/*
 * Wraps a PLVideoTextureView for live playback and reports progress to a callback as integer state
 * codes. init must run first: it reports state 0 and attaches the options and listeners.
 * prepare(path) stores the path and sets it on the view. The prepared listener reports 1 and
 * starts playback, completion reports 3, and errors report 2, 4 or -1; a network IO error reopens
 * the stored path when the device is connected. pause, start and destory pass straight to the
 * view.
 */
package com.obrabex.apps.guimiquan.live.audience;

import android.content.Context;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class LiveAudiencePlayerManager {
    private PLVideoTextureView mVideoView;
    private String mLiveVideoPath;
    private LivePlayerCallback mLivePlayerCallback;


    public LiveAudiencePlayerManager(PLVideoTextureView videoTextureView, LivePlayerCallback livePlayerCallback) {
        this.mVideoView = videoTextureView;
        this.mLivePlayerCallback = livePlayerCallback;
    }

    public void init() {
        this.mLivePlayerCallback.livePlayState(0);
        this.mVideoView.setDisplayAspectRatio(2);
        this.mVideoView.setAVOptions(genOptions());
        this.mVideoView.setDebugLoggingEnabled(false);
        this.mVideoView.setOnCompletionListener(mOnCompletionListener);
        this.mVideoView.setOnErrorListener(mOnErrorListener);
        this.mVideoView.setOnPreparedListener(mPreparedListener);
        this.mVideoView.setOnInfoListener(mOnInfoListener);
    }

    /**
     * Only the first-frame rendering event is forwarded; returning false means the event is not
     * treated as handled.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            ULog.d("onInfo() called with: plMediaPlayer = [" + plMediaPlayer + "], what = [" + what + "], extra = [" + extra + "]");
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    mLivePlayerCallback.videoRenderingStart();
                    break;
            }
            return false;
        }
    };

    private PLMediaPlayer.OnPreparedListener mPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
            mLivePlayerCallback.livePlayState(1);
            // Playback starts automatically once prepared, right after state 1 is reported.
            start();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        // This flag lives in the listener and is cleared on each error, so only a network IO error
        // triggers a reconnect attempt.
        boolean isNeedReconnect = false;

        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Network IO and unknown errors keep state 2, which shows loading. For example, -3
            // keeps 2 and triggers a reconnect, -2 gives 4, and -2003 or -4 give -1.
            int playState = 2;
            isNeedReconnect = false;

            switch (errorCode) {
                case -3:
                    ULog.d("PLMediaPlayer.error=Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -2003:
                    ULog.d("PLMediaPlayer.error=HW decode failure !");
                    playState = -1;
                    break;
                case -2:
                    playState = 4;
                    ULog.d("PLMediaPlayer.error=open failure !");
                    break;
                case -4:
                    ULog.d("PLMediaPlayer.error=seek failure !");
                    playState = -1;
                    break;
                default:
                    ULog.d("PLMediaPlayer.error=unknown error !");
                    break;
            }
            Context ctx = mVideoView.getContext();
            if (isNeedReconnect) {
                // When connected, the view reopens the last stored path; offline, only a tip is
                // shown. In both cases the error state is still reported afterwards.
                if (NetUtil.isConnected(ctx)) {
                    prepare();
                } else {
                    Tip.show(ctx, ctx.getString(R.string.live_network_error));
                }
            }
            mLivePlayerCallback.livePlayState(playState);
            // Returning true tells the player that the error has been handled here.
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            ULog.d("LiveAudiencePlayerManager.onCompletion");
            // State 3 marks the end of the stream.
            mLivePlayerCallback.livePlayState(3);
        }
    };

    public void prepare(String liveVideoPath) {
        // The path is kept so the error listener can reconnect without the caller supplying it
        // again.
        this.mLiveVideoPath = liveVideoPath;
        prepare();
    }

    private void prepare() {
        // Setting the path makes the view open the stream; the prepared listener then starts it.
        this.mVideoView.setVideoPath(mLiveVideoPath);
    }

    public void pause() {
        this.mVideoView.pause();
    }

    public void start() {
        this.mVideoView.start();
    }


    public void destory() {
        // Stops playback; to play again, prepare must be called.
        mVideoView.stopPlayback();
    }

    private AVOptions genOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("mediacodec", 1);
        // Timeout is 10 * 1000 = 10000 ms; the buffer durations are 100 and 4 * 1000 = 4000, a
        // minimum and maximum cache length.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("cache-buffer-duration", 100);
        options.setInteger("max-cache-buffer-duration", 4 * 1000);
        return options;
    }

    /**
     * Receives the state codes 0 (opening), 1 (prepared), 2, 4 and -1 (errors) and 3 (completed),
     * plus a signal when the first video frame renders.
     */
    public interface LivePlayerCallback {

        void livePlayState(int playState);

        void videoRenderingStart();
    }

}
