/*
 * Shows a muted local video on a TextureView and lets callers scrub through it by millisecond
 * position. setup stores the frame size, rotation and file path, and it is expected to run before
 * the texture becomes available, since toPrepare reads localPath. When the surface appears,
 * toPrepare builds a MediaPlayer that prepares asynchronously, and onPrepared marks it ready and
 * parks it paused at position 0. seekTo then moves the shown frame, or starts preparation again if
 * the player is not ready. Losing the surface resets the view and releases the player, and
 * getBitmap returns the current frame only while a prepared player exists.
 */
package com.obrabex.apps.guimiquan.threads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;

public class VideoSeekView extends FrameLayout implements 
										MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
	private MediaPlayer mediaPlayer;
	private TextureView textureView;
	private ImageView previewImageView;
	private ProgressBar progressBar;
	
	private String localPath;
	
	/**
	 * True from prepareAsync until onPrepared or reset; onPrepared ignores callbacks while it is
	 * false, so a player released by reset cannot flip isPrepared.
	 */
	private boolean isPreparing = false;
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	/**
	 * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; seekTo prepares a
	 * new player only while it is true.
	 */
	private boolean isTextureAvial = false;
	
	/**
	 * Only true after onPrepared has run for the current player; seekTo and getBitmap touch the
	 * player only in that state.
	 */
	private boolean isPrepared = false;
	
	public VideoSeekView(Context context) {
		super(context);
		init(null);
	}

	public VideoSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_video, this, true);
		
		textureView = (TextureView)findViewById(R.id.video_textureview);
		textureView.setVisibility(View.VISIBLE);
		ImageView playImageView = (ImageView)findViewById(R.id.video_play_imageview);
		playImageView.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.video_progressbar);
		
		previewImageView = (ImageView)findViewById(R.id.video_preview_imageview);
		previewImageView.setVisibility(View.GONE);
		
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
					int arg2) {
				SwitchLogger.d("MEDIA", "onSurfaceTextureSizeChanged");
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
				SwitchLogger.e("MEDIA", "onSurfaceTextureDestroyed");
				// Clearing the flag first stops seekTo from preparing a player against the
				// destroyed surface.
				isTextureAvial = false;
				reset();
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1,
					int arg2) {
				SwitchLogger.d("MEDIA", "onSurfaceTextureAvailable");
				isTextureAvial = true;
				toPrepare();
			}
		});
		
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		
		textureView.getLayoutParams().width = this.getMeasuredWidth();
		// The height follows the video's aspect ratio scaled to the measured width, e.g. a 640x480
		// video in a 1080-wide view gets 480/640*1080 = 810.
		textureView.getLayoutParams().height = (int)(videoHeight*1.0/videoWidth*this.getMeasuredWidth());
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public void setup(int width,int heigh,boolean isRotate,String localFile){
		// Both an empty path and a path to a missing file leave every earlier setting unchanged.
		if(localFile == null || localFile.length() <= 0){
			SwitchLogger.d("MEDIA", "视频url为空");
			return;
		}
		
		File file = new File(localFile);
		if(!file.exists()){
			SwitchLogger.d("MEDIA", "视频url为空");
			return;
		}
		
		videoWidth = width;
		videoHeight = heigh;
		
		// The preview and the video surface are rotated together so they stay lined up.
		if(isRotate){
			previewImageView.setRotation(90f);
			textureView.setRotation(90f);
		} else {
			previewImageView.setRotation(0f);
			textureView.setRotation(0f);
		}

		localPath = file.getAbsolutePath();
	}
	
	public void seekTo(int msec){
		if(!isPrepared){
			if(isTextureAvial && !isPreparing){
				toPrepare();
			}
		} else {
			if(mediaPlayer.getDuration() <= msec){
				mediaPlayer.seekTo(mediaPlayer.getDuration());
			}
			mediaPlayer.seekTo(msec);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onPrepared(MediaPlayer arg0) {
		if(isPreparing){
			isPreparing = false;
			isPrepared = true;
			
			// Starting and pausing at once leaves the player paused, so later seekTo calls show
			// frames without playing the video.
			mediaPlayer.start();
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		SwitchLogger.e("MEDIA", "error:what="+what+" extra="+extra);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public void toPrepare(){
		try {
			// A new player is created on each call after releasing any earlier one held in this
			// field.
			releaseMediaplayerIfExist();
			mediaPlayer = new MediaPlayer();
			
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(localPath);
			mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Preparation finishes later in onPrepared, so the player cannot seek until then.
			mediaPlayer.prepareAsync();
			
			// The volume is zero because the view only shows frames.
			mediaPlayer.setVolume(0f, 0f);
			// isPreparing is only set if every earlier step succeeded; if any of them throws, the
			// catch blocks leave it false.
			isPreparing = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void reset(){
		SwitchLogger.d("MEDIA", "reset");
		// The preview image takes the place of the hidden video surface.
		textureView.setVisibility(View.GONE);
		previewImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
		isPreparing = false;
		isPrepared = false;
		
		releaseMediaplayerIfExist();
	}
	
	public void destory(){
		// A player that is playing is stopped before it is released.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		releaseMediaplayerIfExist();
	}
	
	public Bitmap getBitmap(){
		if(mediaPlayer != null && isPrepared){
			// The frame comes from the TextureView, so it is whatever the surface currently shows.
			return textureView.getBitmap();
		}
		return null;
	}
	
	private void releaseMediaplayerIfExist() {
		// Clearing the field after release keeps later null checks accurate and makes repeated
		// calls harmless.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
