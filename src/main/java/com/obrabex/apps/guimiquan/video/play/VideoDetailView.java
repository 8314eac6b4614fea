/*
 * Video card view that shows a preview image, a play button, a loading spinner and a bottom bar
 * with elapsed and total time, and hands playback to VideoPlayCenter. setup stores the entity,
 * loads the preview and shows the duration. A tap on the play button, or play(), resumes a paused
 * video; otherwise it starts playback once the TextureView's Surface exists, deferring to
 * onSurfaceTextureAvailable if needed. The IVideoPlayView callbacks each set a fixed combination
 * of visibility and control icon, and getSurface hands out the render target. Player events are
 * forwarded to VideoPlayerReporter when the entity has an id.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.video.play.player.IVideoPlayView;
import com.obrabex.apps.guimiquan.video.play.player.VideoPlayer;

public class VideoDetailView extends FrameLayout implements IVideoPlayView {
    /**
     * Set by setup; live streams skip the on-disk cache in genOptions.
     */
    private boolean isLive = false;
    private RelativeLayout bottomLayout;
    protected TextureView textureView;
    protected ImageView previewImageView;
    private ImageView playImageView;
    private View loadingView;
    private ImageButton controlImageButton;
    private TextView timeDurationTxt;
    private TextView timeProgressTxt;
    private TextView timeSeparatorTxt;
    private Drawable drawablePause;
    private Drawable drawablePlay;
    private Drawable drawablePauseDisabled;

    /**
     * Created from the SurfaceTexture when it becomes available; null until then.
     */
    private Surface surface;
    private String videoUrl;
    private VideoEntity videoEntity;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Set when play is requested before the TextureView has a SurfaceTexture; consumed once by
     * onSurfaceTextureAvailable.
     */
    private boolean startWhenSurfaceAvailable = false;

    /**
     * Shared by both buttons; dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.play_button:
                    onPlayClick();
                    break;
                case R.id.control_button:
                    onBottomControlClick();
                    break;
            }
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // A new Surface is made each time the texture becomes available.
            surface = new Surface(surfaceTexture);
            // Reset before startPlay so that a later availability does not start playback a second
            // time.
            if (startWhenSurfaceAvailable) {
                startWhenSurfaceAvailable = false;
                startPlay();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Every reporting callback dereferences videoEntity, so setup has to run before playback
     * starts. Events are reported only when the entity id is non-empty.
     */
    private VideoPlayer.EventListener eventListener = new VideoPlayer.EventListener() {
        @Override
        public void onPrepared() {
            if (!TextUtils.isEmpty(videoEntity.getId())) {
                VideoPlayerReporter.reportPrepared(getContext(), videoEntity.getId(), videoEntity.getVideoUrl());
            }
        }

        @Override
        public void onBufferStart() {
            if (!TextUtils.isEmpty(videoEntity.getId())) {
                VideoPlayerReporter.reportBufferStart(getContext(), videoEntity.getId(), videoEntity.getVideoUrl());
            }
        }

        @Override
        public void onBufferEnd() {
            if (!TextUtils.isEmpty(videoEntity.getId())) {
                VideoPlayerReporter.reportBufferEnd(getContext(), videoEntity.getId(), videoEntity.getVideoUrl());
            }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onVideoRenderStart() {
            if (!TextUtils.isEmpty(videoEntity.getId())) {
                VideoPlayerReporter.reportVideoRenderStart(getContext(), videoEntity.getId(), videoEntity.getVideoUrl());
            }
        }

        @Override
        public void onAudioRenderStart() {
            if (!TextUtils.isEmpty(videoEntity.getId())) {
                VideoPlayerReporter.reportAudioRenderEnd(getContext(), videoEntity.getId(), videoEntity.getVideoUrl());
            }
        }

        @Override
        public void onError(int errorCode) {

        }
    };

    public VideoDetailView(Context context) {
        super(context);
        init();
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view, then wires both buttons and the surface listener; every
     * constructor runs it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_detail_view_layout, this, true);
        drawablePause = getResources().getDrawable(R.drawable.icon_video_pause);
        drawablePlay = getResources().getDrawable(R.drawable.icon_video_play);
        drawablePauseDisabled = getResources().getDrawable(R.drawable.icon_video_pause_disabled);

        textureView = (TextureView) findViewById(R.id.texture_view);
        previewImageView = (ImageView) findViewById(R.id.preview_imageview);
        playImageView = (ImageView) findViewById(R.id.play_button);
        loadingView = findViewById(R.id.loading_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        controlImageButton = (ImageButton) findViewById(R.id.control_button);
        timeProgressTxt = (TextView) findViewById(R.id.video_time_progress_txt);
        timeDurationTxt = (TextView) findViewById(R.id.video_time_duration_txt);
        timeSeparatorTxt = (TextView) findViewById(R.id.video_time_separator_txt);

        controlImageButton.setOnClickListener(clickListener);
        playImageView.setOnClickListener(clickListener);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * Caching to VideoDiskCache.CACHE_DIR is enabled only for non-live video and only when
     * external storage is mounted. The other keys are set unconditionally.
     */
    private AVOptions genOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("mediacodec", 1);
        options.setInteger("timeout", 10000);
        options.setInteger("cache-buffer-duration", 100); // 缓冲时长，单位为毫秒
        options.setInteger("max-cache-buffer-duration", 4000); // 最大缓冲时长，单位为毫秒
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !isLive) {
            options.setString("cache-dir", VideoDiskCache.CACHE_DIR);
        }
        return options;
    }

    /**
     * getTimeString takes duration as seconds. An empty video URL returns early and keeps any
     * previous videoUrl.
     */
    protected void setup(VideoEntity videoEntity, boolean isLive) {
        this.videoEntity = videoEntity;
        videoWidth = videoEntity.getVideoWidth();
        videoHeight = videoEntity.getVideoHeight();

        this.isLive = isLive;
        String videoUrl = videoEntity.getVideoUrl();
        String previewUrl = videoEntity.getImgUrl();
        long duration = videoEntity.getDuration();

        // A blank or whitespace-only preview URL leaves the current image untouched.
        if (null != previewUrl && !previewUrl.trim().equals("")) {
            BitmapLoader.executeWithoutWebp(previewUrl, previewImageView, "type_no_default_image", null, null);
        }
        // The total time is shown even when the URL is empty, since the early return comes after
        // it.
        timeDurationTxt.setText(getTimeString(duration));
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        this.videoUrl = videoUrl;
    }

    /**
     * Does nothing when the player is neither pausing nor playing, for example while preparing or
     * stopped.
     */
    private void onBottomControlClick() {
        if (VideoPlayCenter.isPausing()) {
            VideoPlayCenter.resume();
        } else if (VideoPlayCenter.isPlaying()) {
            VideoPlayCenter.pause();
        }
    }

    /**
     * Uses the same resume branch as the bottom control. Otherwise starting needs a
     * SurfaceTexture, so the start is deferred by flag until one exists.
     */
    private void onPlayClick() {
        if (VideoPlayCenter.isPausing()) {
            VideoPlayCenter.resume();
        } else {
            if (textureView.getSurfaceTexture() != null) {
                startPlay();
            } else {
                startWhenSurfaceAvailable = true;
            }
        }
    }

    /**
     * When VideoPlayCenter.isSwitchPlayView is true, this view is attached as the target instead
     * of starting videoUrl. Otherwise a new start passes this view, the event listener and fresh
     * options.
     */
    private void startPlay() {
        if (VideoPlayCenter.isSwitchPlayView()) {
            VideoPlayCenter.attachPlayView(this);
        } else {
            VideoPlayCenter.start(getContext(), videoUrl, this, eventListener, genOptions(), false);
        }
    }

    /**
     * 开始播放
     */
    public void play() {
        // Goes through the click listener, so it behaves exactly like a tap, including resuming a
        // paused video.
        playImageView.performClick();
    }

    /**
     * Formats seconds as mm:ss with zero padding: 125 gives "02:05" and 5 gives "00:05". Minutes
     * are not capped, so 6000 gives "100:00". Negative input gives "00:00".
     */
    private String getTimeString(long duration) {
        if (duration < 0) {
            return "00:00";
        }
        StringBuffer stringBuffer = new StringBuffer();

        long minute = duration / 60;
        stringBuffer.append(minute >= 10 ? String.valueOf(minute) : "0" + minute).append(":");
        long second = duration % 60;
        stringBuffer.append(second >= 10 ? String.valueOf(second) : "0" + second);

        return stringBuffer.toString();
    }

    /**
     * 显示底部播放控制栏
     */
    public void showBottomLayout() {
        bottomLayout.setVisibility(VISIBLE);
    }

    /**
     * 隐藏底部播放控制栏
     */
    public void hideBottomLayout() {
        bottomLayout.setVisibility(GONE);
    }

    /**
     * 设置底部播放栏背景
     */
    public void setBottomLayoutBackground(int resId) {
        bottomLayout.setBackgroundResource(resId);
    }

    /**
     * 设置播放控制按钮背景
     */
    public void setControlButtonBackground(int resId) {
        controlImageButton.setBackgroundResource(resId);
    }

    /**
     * 设置字体颜色
     */
    public void setTimeTextColor(int color) {
        timeDurationTxt.setTextColor(color);
        timeProgressTxt.setTextColor(color);
        timeSeparatorTxt.setTextColor(color);
    }

    /**
     * The preview stays visible under the spinner, the pause icon is shown disabled and the
     * progress resets.
     */
    @Override
    public void onPreparing() {
        previewImageView.setVisibility(VISIBLE);
        playImageView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        startLoading();
        controlImageButton.setImageDrawable(drawablePauseDisabled);
        timeProgressTxt.setText(getTimeString(0));
    }

    @Override
    public void onPlaying() {
        previewImageView.setVisibility(GONE);
        playImageView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        stopLoading();
        controlImageButton.setImageDrawable(drawablePause);
    }

    private void stopLoading() {
        loadingView.clearAnimation();
    }

    private void startLoading() {
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.image_loading_tip);
        loadingView.startAnimation(rotation);
    }

    /**
     * Unlike onPreparing, the preview stays hidden and the progress text is not reset.
     */
    @Override
    public void onBuffing() {
        previewImageView.setVisibility(GONE);
        playImageView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        startLoading();
        controlImageButton.setImageDrawable(drawablePauseDisabled);
    }

    /**
     * The central play button returns and the bottom control shows the play icon; tapping either
     * one resumes.
     */
    @Override
    public void onPausing() {
        previewImageView.setVisibility(GONE);
        playImageView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stopLoading();
        controlImageButton.setImageDrawable(drawablePlay);
    }

    /**
     * onStoped and onPlayViewDetach leave the view in the same state: preview and play button
     * visible, and progress back to 00:00.
     */
    @Override
    public void onStoped() {
        previewImageView.setVisibility(VISIBLE);
        playImageView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stopLoading();
        controlImageButton.setImageDrawable(drawablePlay);
        timeProgressTxt.setText(getTimeString(0));
    }

    @Override
    public void onPlayViewDetach() {
        previewImageView.setVisibility(VISIBLE);
        playImageView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stopLoading();
        controlImageButton.setImageDrawable(drawablePlay);
        timeProgressTxt.setText(getTimeString(0));
    }

    /**
     * time arrives in milliseconds and is truncated to whole seconds, so 65,432 gives "01:05".
     */
    @Override
    public void onTimeUpdated(long time) {
        timeProgressTxt.setText(getTimeString(time / 1000));
    }

    /**
     * Null until the TextureView's SurfaceTexture is available.
     */
    @Override
    public Surface getSurface() {
        return surface;
    }
}
