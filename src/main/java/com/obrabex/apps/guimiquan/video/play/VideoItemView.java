/*
 * Shows one video over a TextureView, with a preview image, play icon, loading spinner, time text,
 * live badge and fullscreen button on top. setup fills the view from a VideoEntity. A tap on the
 * preview, or start(), first runs the mobile-network check and then starts playback through the
 * shared VideoPlayCenter: at once if the SurfaceTexture exists, otherwise once the surface
 * listener reports it available. The player calls back the IVideoPlayView methods to switch the
 * overlays and time text. The EventListener forwards playback milestones to VideoPlayerReporter.
 * Tapping the texture pauses or resumes the shared player, and the fullscreen button hands
 * playback to VideoFullScreenActivity.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.apps.guimiquan.video.play.player.IVideoPlayView;
import com.obrabex.apps.guimiquan.video.play.player.VideoPlayer;

public class VideoItemView extends FrameLayout implements IVideoPlayView {
	protected TextureView textureView;
	protected ImageView previewImageView;
	private ImageView playImageView;
	private View loadingView;
	private TextView timeTxt;
	private ImageView liveImageView;
	private ImageView fullScreenImageView;
	/**
	 * Wraps the TextureView's SurfaceTexture once it becomes available and is handed to the player
	 * through getSurface; it stays null until then.
	 */
	private Surface surface;
	private String url;
	protected int videoWidth = 0;
	protected int videoHeight = 0;
	private long duration = 0;//s
	private boolean isLive;
	/**
	 * Id returned by VideoPlayCenter.start for this view's playback, empty until the first start;
	 * the center compares it with its current id to tell whether this view still owns the shared
	 * player.
	 */
	private String playId = "";
	private VideoEntity videoEntity;
	/**
	 * Set when playback is requested before the TextureView has a SurfaceTexture, so that the
	 * start runs from onSurfaceTextureAvailable instead.
	 */
	private boolean startWhenSurfaceAvailable = false;
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener(){

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			VideoItemView.this.surface = new Surface(surface);
			if (startWhenSurfaceAvailable) {
				// Cleared before starting so that a later recreation of the surface does not
				// restart playback on its own.
				startWhenSurfaceAvailable = false;
				playId = VideoPlayCenter.start(getContext(), url, VideoItemView.this, eventListener, genOptions(), false);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,	int height) {			
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {			
		}
	};
	private OnClickListener textureClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onTextureClicked();
		}
	};
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.videoitem_iv_preview:
				VideoItemView.this.onPreviewClicked();
				break;
			case R.id.videoitem_iv_fullscreen:
				// Detaches only when the shared player is running for this view's playId, so
				// another view's playback is left alone.
				if (VideoPlayCenter.isStartPlayVideo(playId)) {
					VideoPlayCenter.detachPlayView();
				}
				// The cast requires this view to be hosted in an Activity context.
				VideoFullScreenActivity.start((Activity)getContext(), videoEntity, isLive);
				break;
			}
		}
	};
	private VideoPlayer.EventListener eventListener = new VideoPlayer.EventListener() {
		
		@Override
		public void onPrepared() {
			// Events for an entity without an id are not reported; setup must have run before
			// playback starts, because videoEntity is read here.
			if(TextUtils.isEmpty(videoEntity.getId())){
				return;
			}
			VideoPlayerReporter.reportPrepared(
					getContext(), 
					videoEntity.getId(), 
					videoEntity.getVideoUrl());
		}
		
		
		@Override
		public void onError(int error) {
		}
		
		@Override
		public void onComplete() {
		}
		@Override
		public void onBufferStart() {
			if(TextUtils.isEmpty(videoEntity.getId())){
				return;
			}
			VideoPlayerReporter.reportBufferStart(
					getContext(), 
					videoEntity.getId(), 
					videoEntity.getVideoUrl());
		}

		@Override
		public void onBufferEnd() {
			if(TextUtils.isEmpty(videoEntity.getId())){
				return;
			}
			VideoPlayerReporter.reportBufferEnd(
					getContext(), 
					videoEntity.getId(), 
					videoEntity.getVideoUrl());
		}

		@Override
		public void onVideoRenderStart() {
			if(TextUtils.isEmpty(videoEntity.getId())){
				return;
			}
			VideoPlayerReporter.reportVideoRenderStart(
					getContext(), 
					videoEntity.getId(), 
					videoEntity.getVideoUrl());
		}

		@Override
		public void onAudioRenderStart() {
			if(TextUtils.isEmpty(videoEntity.getId())){
				return;
			}
			VideoPlayerReporter.reportAudioRenderEnd(
					getContext(), 
					videoEntity.getId(), 
					videoEntity.getVideoUrl());
		}
	};
	
	public VideoItemView(Context context) {
		super(context);
		init();
	}
	
	public VideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.video_item, this, true);
		textureView = (TextureView) findViewById(R.id.videoitem_texture_view);
		timeTxt = (TextView) findViewById(R.id.videoitem_tv_time);
		playImageView = (ImageView) findViewById(R.id.videoitem_iv_play);
		loadingView = findViewById(R.id.videoitem_loadingview);
		previewImageView = (ImageView) findViewById(R.id.videoitem_iv_preview);
		liveImageView = (ImageView) findViewById(R.id.videoitem_iv_living);
		fullScreenImageView = (ImageView) findViewById(R.id.videoitem_iv_fullscreen);		
		
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		textureView.setOnClickListener(textureClickListener);
		previewImageView.setOnClickListener(clickListener);
		fullScreenImageView.setOnClickListener(clickListener);
	}
	
	/**
	 * Builds fresh options for each start; the disk cache directory is added only for non-live
	 * videos while external storage is mounted, so live streams are not cached to disk.
	 */
	private AVOptions genOptions() {
		AVOptions avOptions = new AVOptions();
		
		avOptions.setInteger("mediacodec", 1);
		avOptions.setInteger("timeout", 10 * 1000);
		avOptions.setInteger("cache-buffer-duration", 100);
		avOptions.setInteger("max-cache-buffer-duration", 4000);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !isLive){
			avOptions.setString("cache-dir", VideoDiskCache.CACHE_DIR);
		}
		return avOptions;
	}
	
	/**
	 * Copies the entity's url, size and duration into the fields read later by startPrepare,
	 * subclass measuring and the time display, then shows the full duration, the live badge and
	 * the preview. It must be called before playback, because the event listener reads
	 * videoEntity.
	 */
	public void setup(VideoEntity videoEntity, boolean isLive) {
		this.videoEntity = videoEntity;
		this.isLive = isLive;
		url = videoEntity.getVideoUrl();
		videoWidth = videoEntity.getVideoWidth();
		videoHeight = videoEntity.getVideoHeight();
		duration = videoEntity.getDuration();
		String previewImgUrl = videoEntity.getImgUrl();
		timeTxt.setText(getTimeString(duration));
		liveImageView.setVisibility(this.isLive ? View.VISIBLE : View.GONE);
		
		// A null or blank preview URL leaves the image untouched; URLs starting with "file" go to
		// the local loader and all others go to the network loader.
		if (previewImgUrl != null && !previewImgUrl.trim().equals("")) {
			if(previewImgUrl.startsWith("file")){
				BitmapLoader.executeLocalWithPrefix(previewImgUrl, previewImageView, 
						"type_no_default_image");
			}else{
				BitmapLoader.executeWithoutWebp(previewImgUrl, previewImageView, 
						"type_no_default_image", null, null);
			}
		}
	}
	private void onPreviewClicked() {
		checkNetwork();
	}
	private void onTextureClicked() {
		// Toggles the shared player: playing pauses and pausing resumes, while any other state,
		// including no player at all, ignores the tap.
		if (VideoPlayCenter.isPlaying()) {
			VideoPlayCenter.pause();			
		}else if (VideoPlayCenter.isPausing()) {
			VideoPlayCenter.resume();		
		}
	}
	
	/**
	 * The dialog appears only when the saved preference forbids mobile playback and the connection
	 * is mobile; the early return leaves starting to the dialog callback, and every other case
	 * starts at once.
	 */
	private void checkNetwork() {
		SharedPerferencesUtils spu = SharedPerferencesUtils.initPerferencesUtils(getContext());
		boolean isAllowPlayVideo = spu.isAllowPlayVideoInMobileNetwork();
		NetworkUtil.NetType netType = NetworkUtil.getConnectedType(getContext());			
		if(!isAllowPlayVideo && netType == NetworkUtil.NetType.Mobile){
			GmqAlertDialog ad = new GmqAlertDialog(
					getContext(), 
					"蜜~当前处于2G/3G/4G网络中~确定要打开2G/3G/4G网络视频播放开关嘛？",
					"取消",
					"立即打开",
					new GmqAlertDialog.Callback() {
						
						@Override
						public boolean onOk() {
							return false;
						}
						
						@Override
						public void onCancel() {
							onAllowPlayClick();
						}
					});
			ad.show();
			return;
		}
		startPrepare();
	}
	/**
	 * Stores the permission so later taps skip the dialog, then starts as if the check had passed.
	 */
	private void onAllowPlayClick(){
		SharedPerferencesUtils spu = SharedPerferencesUtils.initPerferencesUtils(getContext());
		spu.setIsAllowPlayVideoInMobileNetwork(true);		
		startPrepare();
	}
	/**
	 * Starts immediately when the TextureView already has a SurfaceTexture; otherwise the request
	 * is parked in startWhenSurfaceAvailable and completed by the surface listener.
	 */
	private void startPrepare() {		
		if (textureView.getSurfaceTexture() != null) {
			playId = VideoPlayCenter.start(getContext(), url, this, eventListener, genOptions(), false);			
		} else {
			startWhenSurfaceAvailable = true;			
		}
	}
	/**
	 * Formats seconds: a negative value gives "0秒", under 60 gives the count followed by 秒 (45
	 * gives "45秒"), and 60 or more gives zero-padded minutes and seconds (125 gives "02:05", 6000
	 * gives "100:00").
	 */
	private String getTimeString(long second){
		if (second < 0) {
			return "0秒";
		}		
		StringBuffer sbf = new StringBuffer();		
		if (second >= 60) {
			long min = second / 60;
			sbf
			.append(min >= 10 ? String.valueOf(min) : "0" + min)
			.append(":");
			long sec = second % 60;
			sbf.append(sec >= 10 ? String.valueOf(sec) : "0" + sec);					
		}else{
			sbf.append(String.valueOf(second)).append("秒");
		}
		return sbf.toString();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A disabled item intercepts every touch, so none reach the preview, fullscreen or texture
		// click handlers.
		if (!isEnabled()) {
			return true;
		}	

		return super.onInterceptTouchEvent(ev);
	}
	public void hideFullScreen(){
		fullScreenImageView.setVisibility(View.GONE);
	}	
	public void hideTime(){
		timeTxt.setVisibility(View.GONE);
	}
	/**
	 * Routes a programmatic start through the same preview click path, including the mobile
	 * network check.
	 */
	public void start(){
		previewImageView.performClick();
	}
	/**
	 * The player state callbacks below set the overlays: preparing shows the preview and spinner,
	 * playing hides all three, buffering shows only the spinner, pausing shows only the play icon,
	 * and stopped shows the preview and play icon.
	 */
	@Override
	public void onPreparing() {
		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		startLoading();
	}
	@Override
	public void onPlaying() {
		previewImageView.setVisibility(View.GONE);
		playImageView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		stopLoading();
	}
	private void startLoading(){
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_loading);
		loadingView.startAnimation(animation);
	}
	@Override
	public void onBuffing() {
		previewImageView.setVisibility(View.GONE);
		playImageView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		startLoading();
	}
	@Override
	public void onPausing() {
		previewImageView.setVisibility(View.GONE);
		playImageView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		stopLoading();
	}
	private void stopLoading(){
		loadingView.clearAnimation();
	}
	@Override
	public void onStoped() {
		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// Stopping resets the countdown to the full duration.
		timeTxt.setText(getTimeString(duration));
		stopLoading();
	}
	
	@Override
	public void onTimeUpdated(long time) {
		// Shows the remaining time, with duration in seconds and time divided down from
		// milliseconds: duration 125 and time 5000 give 120, shown as "02:00"; running past the
		// end gives a negative value, shown as "0秒".
		timeTxt.setText(getTimeString(duration - time / 1000));		
	}
	@Override
	public Surface getSurface(){
		return surface;
	}
	public String getPlayId() {
		return playId;
	}
	/**
	 * Applies the same overlay reset as a stop, used when playback moves to another view such as
	 * full screen.
	 */
	@Override
	public void onPlayViewDetach() {
		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		timeTxt.setText(getTimeString(duration));
		stopLoading();
	}
}
