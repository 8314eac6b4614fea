/*
 * Wraps a PLMediaPlayer with a state machine. Public calls and media player callbacks become
 * Command values, which changeToState passes to the current IPlayerState; that state drives the
 * media player and the view and installs the next state through the package-private accessors. The
 * constructor configures the player and issues PREPARE, and the prepared callback starts playback.
 * The video-render-start event starts a timer that posts every 100 ms so the view receives the
 * position while playing. Buffer events switch between PlayingState and BufferingState, completion
 * or error stops the player, and the wake lock taken at construction is released in stop.
 */
package com.obrabex.apps.guimiquan.video.play.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.util.WakeLockUtil;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器
 */
public class VideoPlayer{

    /**
     * Set to null by releaseMediaPlayer; the callbacks compare against it to ignore a released
     * player.
     */
    private PLMediaPlayer _mediaPlayer;
    private IVideoPlayView _videoPlayView;
    private EventListener _listener;
    private static final String TAG = "VideoPlayer";
    /**
     * Created only when video rendering starts; null before that and after releaseTimer.
     */
    private Timer _timer;        //用于更新播放时间的定时器
    /**
     * Starts stopped so that the constructor's PREPARE is accepted.
     */
    private IPlayerState _currentState = new StopedState();
    private WakeLockUtil _wakeLockUtil;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs VideoPlayer, so
     * ticks from the background Timer thread reach the view on that thread.
     */
    private Handler _timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Position is reported only while playing. Ticks during pause, buffering or a
                    // view switch are dropped, and none reach a player that stop has released.
                    if (isPlaying()) {
                        _videoPlayView.onTimeUpdated(_mediaPlayer.getCurrentPosition());
                    }
                    break;
            }
        }
    };

    public interface EventListener {
        void onPrepared();
        void onError(int error);
        void onComplete();
        void onBufferStart();
        void onBufferEnd();
        void onVideoRenderStart();
        void onAudioRenderStart();
    }

    public enum Command{
        PREPARE("prepare"), PLAY("play"), PAUSE("pause"), BUFFER("buffer"), STOP("stop"), DETACH_PLAY_VIEW("detach_play_view"), ATTACH_PLAY_VIEW("attach_play_view");
        private String name;

        private Command(String name){
            this.name = name;
        }

        @Override
        public String toString(){
            return this.name;
        }
    }

    /**
     * The context must be an Activity because it is cast for the wake lock helper. Any exception
     * during setup is printed, and the player then stays in StopedState.
     */
    public VideoPlayer(Context context, String uri, IVideoPlayView playView, EventListener listener, AVOptions options, boolean isLooping){
        _wakeLockUtil = new WakeLockUtil((Activity)context);
        _wakeLockUtil.wakeLock();
        _mediaPlayer = new PLMediaPlayer(GmqApplication.applicationContext, options);
        _videoPlayView = playView;
        _listener = listener;
        try {
            _mediaPlayer.setLooping(isLooping);
            _mediaPlayer.setDataSource(uri);
            _mediaPlayer.setSurface(_videoPlayView.getSurface());
            _mediaPlayer.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final PLMediaPlayer mp, int preparedTime) {
                    // A prepared callback that arrives after release is ignored.
                    if (_mediaPlayer == null) {
                        return;
                    }
                    if (_listener != null) {
                        _listener.onPrepared();
                    }
                    _mediaPlayer.start();
                }
            });
            _mediaPlayer.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int i1) {
                    // Events from a player other than the current one, including any after
                    // release, are consumed and ignored.
                    if (plMediaPlayer != _mediaPlayer) {
                        return true;
                    }
                    switch (what) {
                        case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 视频开始渲染
                            if (_listener != null) {
                                _listener.onVideoRenderStart();
                            }
                            onVideoRenderStart();
                            break;
                        case 10002: // 音频开始渲染
                            if (_listener != null) {
                                _listener.onAudioRenderStart();
                            }
                            break;
                        case 701:   // 开始缓冲
                            if (_listener != null) {
                                _listener.onBufferStart();
                            }
                            // Only playback moves to buffering; a buffer start during preparing or
                            // pause changes no state.
                            if(isPlaying()){
                                changeToState(Command.BUFFER);
                            }
                            break;
                        case 702:   // 缓冲结束
                            if (_listener != null) {
                                _listener.onBufferEnd();
                            }
                            // Leaving BufferingState through PLAY calls start on the media player
                            // and updates the view.
                            if(isBuffering()){
                                changeToState(Command.PLAY);
                            }
                            break;
                    }
                    return false;
                }
            });
            _mediaPlayer.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(PLMediaPlayer plMediaPlayer) {
                    if (plMediaPlayer != _mediaPlayer) {
                        return;
                    }
                    if (_listener != null) {
                        _listener.onComplete();
                    }
                    // Completion stops the player, so the current state releases it and the timer.
                    // During a view switch, the stop is only recorded until reattach.
                    if(!isStoped()){
                        stop();
                    }

                }
            });
            _mediaPlayer.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(PLMediaPlayer mp, int errorCode) {
                    boolean isNeedToRetry = true;
                    if (_mediaPlayer == null) {
                        return isNeedToRetry;
                    }
                    if (_listener != null) {
                        _listener.onError(errorCode);
                    }
                    if(!isStoped()){
                        stop();
                    }
                    // The user is shown a failure tip, and the error code is counted as an
                    // analytics event.
                    GmqTip.show(GmqApplication.applicationContext, R.string.video_player_play_failed);
                    Properties properties = new Properties();
                    properties.put("info", "video player error: ret = " + errorCode);
                    MtaNewCfg.count(GmqApplication.applicationContext, "v360_player_error", properties);
                    return isNeedToRetry;
                }
            });
            // Runs last, so StopedState calls prepareAsync only after the data source, surface and
            // listeners are in place.
            changeToState(Command.PREPARE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void releasePlayView() {
        _videoPlayView = null;
    }

    /**
     * Precondition: the player has not been released yet, since the field is nulled after release.
     */
    void releaseMediaPlayer() {
        _mediaPlayer.release();
        _mediaPlayer = null;
    }

    void setCurrentState(IPlayerState currentState) {
        this._currentState = currentState;
    }

    /**
     * Does nothing if rendering never started (no timer), as when a stop recorded during a view
     * switch is applied to a player that was still preparing.
     */
    void releaseTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Every command goes through the current state, which throws IllegalStateException for any
     * command it does not accept, for example PAUSE while stopped.
     */
    void changeToState(Command command){
        _currentState.handle(this, command);
    }

    PLMediaPlayer getMediaPlayer() {
        return _mediaPlayer;
    }

    IVideoPlayView getVideoPlayView() {
        return _videoPlayView;
    }


    public void stop(){
        // The wake lock is released before the command is applied, even if the current state
        // rejects STOP and throws, or a view switch only records it.
        _wakeLockUtil.wakeUnlock();
        changeToState(Command.STOP);
    }

    public void pause(){
        changeToState(Command.PAUSE);
    }

    public void resume(){
        changeToState(Command.PLAY);
    }

    public void detachPlayView(){
        changeToState(Command.DETACH_PLAY_VIEW);
    }

    /**
     * Precondition: the media player is still held, since setSurface is called on it before the
     * state is consulted. The new view's surface is set first so that a replayed state renders to
     * it.
     */
    public void attachPlayView(IVideoPlayView playView){
        _videoPlayView = playView;
        _mediaPlayer.setSurface(_videoPlayView.getSurface());
        changeToState(Command.ATTACH_PLAY_VIEW);
    }



    /**
     * These queries reflect only the state object, not the media player; during a view switch all
     * of them return false except isSwitchPlayView.
     */
    public boolean isPlaying(){
        return _currentState instanceof PlayingState;
    }

    public boolean isSwitchPlayView(){
        return _currentState instanceof SwitchPlayViewState;
    }

    public boolean isPausing(){
        return _currentState instanceof PausingState;
    }

    public boolean isStoped(){
        return _currentState instanceof StopedState;
    }

    public boolean isBuffering(){
        return _currentState instanceof BufferingState;
    }

    public int getVideoWidth(){
        return _mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight(){
        return _mediaPlayer.getVideoHeight();
    }


    private void onVideoRenderStart() {
        start();
    }

    /**
     * The timer posts what=1, matching the case in _timerHandler, starting at once and then every
     * 100 ms. PLAY is sent after the timer is running, so PreparingState moves to PlayingState.
     */
    private void start() {
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                _timerHandler.sendEmptyMessage(1);
            }
        }, 0, 100);
        changeToState(Command.PLAY);
    }
}
