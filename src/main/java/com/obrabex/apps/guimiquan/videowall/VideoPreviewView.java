/*
 * Plays one local video inside a TextureView and sizes that view to keep the video's aspect ratio.
 * Playback starts through the shared VideoPlayCenter once the texture surface exists, with this
 * view passed as the play view whose getSurface returns that surface. setFilePath must be called
 * before then, since filePath is read at that moment. When the player is prepared, the video size
 * is stored and a new layout is requested, and onMeasure uses that size to fit the texture view. A
 * tap pauses, resumes or restarts playback, and the play-state callbacks only show or hide the
 * play icon.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pili.pldroid.player.AVOptions;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.apps.guimiquan.video.play.player.IVideoPlayView;
import com.obrabex.apps.guimiquan.video.play.player.VideoPlayer;

public class VideoPreviewView extends FrameLayout implements IVideoPlayView {
    
    private TextureView textureView;
    private ImageView playImageView;
    
    private String filePath;
    private int videoWidth;
    private int videoHeight;
    private Surface surface;
    
    public VideoPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public VideoPreviewView(Context context) {
        super(context);
        init();
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_video_preview_view, this, true);
        textureView = (TextureView) findViewById(R.id.video_texture_view);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        textureView.setOnClickListener(clickListener);
        playImageView = (ImageView) findViewById(R.id.preview_play_view);
    }
    
    private AVOptions genOptions() {
        AVOptions options = new AVOptions();
        // 1 -> hw codec enable, 0 -> disable
        int codec = 1;
        options.setInteger("mediacodec", codec);
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("cache-buffer-duration", 100);
        options.setInteger("max-cache-buffer-duration", 4000);
        return options;
    }
    
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
                // The surface is stored before playback starts, so getSurface already returns it
                // when the view is handed to the player.
                surface = new Surface(surfaceTexture);
                VideoPlayCenter.start(getContext(), filePath, VideoPreviewView.this, eventListener, genOptions(), true);
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false keeps the SurfaceTexture alive after the view drops it, as
            // TextureView defines; releasing it is then left to whoever holds it.
            return false;
        }
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            
        }
    };
    
    private VideoPlayer.EventListener eventListener = new VideoPlayer.EventListener() {
        
        @Override
        public void onVideoRenderStart() {
            
        }
        
        @Override
        public void onPrepared() {
            // Stores the video size and re-lays out so onMeasure can fit the texture view to it.
            // Until then, both values are 0 and onMeasure leaves the full measured size unchanged.
            videoWidth = VideoPlayCenter.getVideoWidth();
            videoHeight = VideoPlayCenter.getVideoHeight();
            requestLayout();
            invalidate();
        }
        
        @Override
        public void onError(int errorCode) {
            
        }
        
        @Override
        public void onComplete() {
            
        }
        
        @Override
        public void onBufferStart() {
            
        }
        
        @Override
        public void onBufferEnd() {
            
        }
        
        @Override
        public void onAudioRenderStart() {
            
        }
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // Checks run in the order playing, pausing, stopped; in any other state the tap is
            // ignored.
            if (VideoPlayCenter.isPlaying()) {
                VideoPlayCenter.pause();
                return;
            }
            if (VideoPlayCenter.isPausing()) {
                VideoPlayCenter.resume();
                return;
            }
            if (VideoPlayCenter.isStoped()) {
                VideoPlayCenter.start(getContext(), filePath, VideoPreviewView.this, eventListener, genOptions(), true);
            }
        }
    };
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        // If the video is larger than the space in either dimension, it is scaled by height first,
        // then by width if it is still too wide. For 1920x1080 in 1080x1920, the height fits, but
        // the width 1920 exceeds 1080, so w=1080 and h=1080*1080/1920=607.
        if (videoWidth > width || videoHeight > height) {
            int w = videoWidth;
            int h = videoHeight;
            if(h > height) {
                w = videoWidth * height / videoHeight;
                h = height;
            }
            if(w > width) {
                w = width;
                h = videoHeight * width / videoWidth;
            }
            width = w;
            height = h;
        } else if (videoWidth * height < width * videoHeight) {
            width = videoWidth * height / videoHeight;
        } else if (videoWidth * height > width * videoHeight) {
            height = videoHeight * width / videoWidth;
        }
        
        // Only the texture view's layout params change; the frame itself still measures from the
        // original specs.
        textureView.getLayoutParams().height = height;
        textureView.getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    @Override
    public Surface getSurface() {
        return surface;
    }
    
    /**
     * Preparing, playing and buffering hide the play icon; pausing, stopping and detaching below
     * show it.
     */
    @Override
    public void onPreparing() {
        playImageView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPlaying() {
        playImageView.setVisibility(View.GONE);
    }
    
    @Override
    public void onBuffing() {
        playImageView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPausing() {
        playImageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onStoped() {
        playImageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPlayViewDetach() {
        playImageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onTimeUpdated(long time) {
        
    }
}
