/*
 * A TextureView that plays a local file through a MediaPlayer it creates and releases itself.
 * Playback needs both a path, from start(String, boolean), and an available surface; whichever
 * comes second calls toPrepare. toPrepare prepares asynchronously, and onPrepared either plays or
 * stays paused at position 0, depending on isStart. start(int, int) plays a range while a 100 ms
 * Timer polls the position and pauses at endPosition. reset drops the player and the prepared
 * flags but keeps the path, so a returning surface or a later start call can prepare again.
 */
package com.obrabex.apps.guimiquan.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoPlayView extends TextureView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private Timer _timer;
    private boolean isLoop = false;
    /**
     * True from prepareAsync until onPrepared; onPrepared ignores a preparation once reset has
     * cleared it.
     */
    private boolean isPreparing = false; //准备中
    /**
     * Set by start(String, boolean) and by reset while playing; onPrepared reads it once and then
     * clears it.
     */
    private boolean isStart = false; //是否可以开始播放
    /**
     * Set once a path is stored; a newly available surface prepares only then.
     */
    private boolean isInit = false;
    /**
     * While false, toPrepare sets both channel volumes to 0.
     */
    private boolean isVolume = false;
    private OnPlayCallback onPlayCallback;
    private String localPath;
    private boolean isTextureAvial = false;
    /**
     * Range used by start(int, int); pause and onCompletion seek back to startPosition.
     */
    private int startPosition = 0;
    private int endPosition = Integer.MAX_VALUE;
    private boolean isPrepared = false;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public VideoPlayView(Context context) {
        super(context);
        init(null);
    }


    private void init(AttributeSet attrs){
    	this.setSurfaceTextureListener(new SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				SwitchLogger.d("MEDIA", "onSurfaceTextureSizeChanged");
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				SwitchLogger.e("MEDIA", "onSurfaceTextureDestroyed");
				VideoPlayView.this.isTextureAvial = false;
				VideoPlayView.this.reset();
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				SwitchLogger.d("MEDIA", "onSurfaceTextureAvailable");
				VideoPlayView.this.isTextureAvial = true;
				if(VideoPlayView.this.isInit){
					// Covers the case where start(String, boolean) ran before the surface existed.
					VideoPlayView.this.toPrepare();
				}
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
    }

    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Rewinds to the range start, so the next start(int, int) replays the range.
                mediaPlayer.seekTo(startPosition);
            }
        }
        cancelTimer();
    }
    
    /**
     * Needs a non-null, prepared mediaPlayer, as it is used with no check.
     */
    public void start(int s, int e) {
    	startPosition = s;
    	endPosition = e;

        mediaPlayer.seekTo(s);
        mediaPlayer.start();
        startMediaProgress();
    }

    @SuppressLint("NewApi")
	public void start(String url, boolean loop) {
    	if(url == null || url.length() <= 0) {
    		SwitchLogger.d("MEDIA", "视频url为空");
    		return ;
    	}
    	File file = new File(url);
    	if(!file.exists()){
    		SwitchLogger.d("MEDIA", "视频url为空");
    	    return;
    	}
    	// Only a different file drops the player; the same file keeps a prepared player and simply
    	// replays it from 0.
    	if(!file.getAbsolutePath().equals(localPath)) {
    		reset();
    	}
    	initData(file.getAbsolutePath(), loop);
    	isStart = true;
    	if(isPrepared) {
        	start(0, Integer.MAX_VALUE);
    	}else{
    		if(isTextureAvial){
    			// Without a surface nothing is prepared here; onSurfaceTextureAvailable does it
    			// later because isInit is now true.
    			if(!isPreparing)
    				toPrepare();
    		}
    	}
    }

    public void setPlayCallback(OnPlayCallback callback) {
        onPlayCallback = callback;
    }

    private void initData(String localPath, boolean isLoop) {
        this.isLoop = isLoop;
        this.localPath = localPath;
        isInit = true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onPrepared(MediaPlayer mp) {
    	if(this.onPlayCallback != null){
    		// The callback gets height first, then width.
    		this.onPlayCallback.onPrepared(mediaPlayer.getVideoHeight(), mediaPlayer.getVideoWidth());
    	}
        if(isPreparing){
        	isPreparing = false;
        	isPrepared = true;
        	mediaPlayer.start();
        	// When play was not requested, start, pause and seekTo(0) leave the player prepared
        	// and paused at the start.
        	if(!isStart) {
        		mediaPlayer.pause();
        		mediaPlayer.seekTo(0);
        	} else {
        		startMediaProgress();
        	}
            isStart = false;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	String errorString = "error:what=" + what + " extra=" + extra;
    	SwitchLogger.e("MEDIA", errorString);
    	// Returning true marks the error as handled, so MediaPlayer does not call onCompletion for
    	// it.
    	return true;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void toPrepare() {
		try{
			// Releases any earlier player so only one exists at a time.
			releaseMediaplayerIfExist();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(localPath);
			mediaPlayer.setSurface(new Surface(this.getSurfaceTexture()));
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			// The result arrives in onPrepared. If a call above throws, the trace is printed and
			// isPreparing stays false.
			mediaPlayer.prepareAsync();
			if (!isVolume) {
	    		mediaPlayer.setVolume(0.0f, 0.0f);
	        }
	        mediaPlayer.setLooping(isLoop);
			isPreparing = true;
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    public void reset() {
    	SwitchLogger.d("MEDIA","reset");
        cancelTimer();
        if(mediaPlayer != null){
        	if(mediaPlayer.isPlaying()){
            	// Remembers that the clip was playing, so the next onPrepared starts it instead of
            	// stopping at frame 0.
            	isStart = true;
            }
        }
        isPreparing = false;
        isPrepared = false;
        releaseMediaplayerIfExist();
    }
    
    private void cancelTimer() {
    	if(_timer == null) {
    		return ;
    	}
    	_timer.cancel();
		_timer = null;
    }

    private void startMediaProgress() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        // Bound to the calling thread's Looper; the timer thread posts message 0 here so onEnd
        // runs on that thread.
        final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					if(onPlayCallback != null) {
						onPlayCallback.onEnd();
					}
				}
			}
		}; 

        _timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                SwitchLogger.d("videoCutting", "timer");
                if (mediaPlayer == null) {
                	_timer.cancel();
                	_timer = null;
                    return;
                }
                // E.g. start(2000, 5000): once the position reaches 5000, pause seeks back to 2000
                // and onEnd is posted. With endPosition at Integer.MAX_VALUE this never fires, and
                // the end comes through onCompletion.
                if (mediaPlayer.getCurrentPosition() >= endPosition) {
                    pause();
					handler.sendEmptyMessage(0);
                }
            }
        };

        _timer.schedule(task, 0, 100);

        if(onPlayCallback != null) {
        	onPlayCallback.onStart();
        }
    }

    private void releaseMediaplayerIfExist() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // In loop mode MediaPlayer repeats by itself and nothing is reported. Otherwise the timer
        // is cancelled and the player rewound only when a callback is set.
        if (!isLoop) {
        	if(onPlayCallback != null){
        		cancelTimer();
		        mediaPlayer.seekTo(startPosition);
                onPlayCallback.onEnd();
        	}
        }
    }

    public interface OnPlayCallback {
        void onStart();

        void onEnd();
        
        void onPrepared(int videoHeight,int videoWidth);
    }
}
