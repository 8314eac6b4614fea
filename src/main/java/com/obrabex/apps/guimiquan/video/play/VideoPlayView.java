/*
 * A FrameLayout that plays one video on a TextureView and layers a preview image, a play icon, a
 * spinner and a countdown text over it. A tap on the preview first checks whether playback on a
 * mobile network is allowed and then calls play(). play() registers with VideoPlayManager and
 * shows the TextureView. Once the surface texture exists, VideoPlayUtil resolves the URL and a
 * VideoPreparePlayer prepares asynchronously; onPrepared starts playback and a 100 ms timer drives
 * the countdown through eventHandler. VideoPlayManager calls onReset to tear all of this down and
 * onError to report failures. play and reportMta read url and from, which only setup assigns.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.GmsEssenceFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsFavorFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsNearFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicFragment;
import com.obrabex.apps.guimiquan.search.MultiSearchActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHotFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNewFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailOwnerFragment;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.apps.guimiquan.util.NetworkUtil.NetType;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException.ErrorProcesser;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager.IPlayObserver;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayView extends FrameLayout implements
        OnBufferingUpdateListener, OnCompletionListener,
        MediaPlayer.OnPreparedListener, OnInfoListener, OnErrorListener,
        OnClickListener, IPlayObserver {

    private TextView timeTxt;
    private TextureView textureView;
    private ImageView playImageView;
    private ImageView previewImageView;
    private ProgressBar progressBar;
    /**
     * Created in each onPrepared and cancelled in reset. Every tick sends message 2, so the
     * countdown text is changed on the handler's thread and not on the timer thread.
     */
    private Timer timer;
    /**
     * A new player is built in each toPrepare and set to null again by releaseMediaplayerIfExist;
     * null means nothing has been prepared since the last reset.
     */
    private VideoPreparePlayer mediaPlayer;

    private String url;
    private String from;

    /**
     * Resource id of a custom play icon, read from the first VideoPlayView styleable attribute; 0
     * keeps the icon from the layout.
     */
    private int playImageId;
    /**
     * Video dimensions from setup; only onMeasure uses them, to derive the aspect ratio.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set just after prepareAsync so that onPrepared can log how long preparing took.
     */
    private long startTime = 0;
    /**
     * Passed to setLooping; when it is false, onCompletion stops this view through the manager.
     */
    private boolean isRepeat = false;
    /**
     * Video length in seconds; the countdown shows duration minus the elapsed whole seconds.
     */
    private int duration = 0;
    /**
     * Set when the manager reports a network interruption during playback and cleared by buffering
     * end or reset; while it is set, taps and buffering starts take different branches.
     */
    private boolean isInterrupt = false;
    /**
     * Taken from the last NETWORK_INTERRUPT exception; a tap can run it to retry, and reset
     * releases it.
     */
    private ErrorProcesser errorProcesser;

    /**
     * When true, setup turns the texture view 90 degrees and onMeasure swaps the long and short
     * axes.
     */
    private boolean isRotate = false;
    /**
     * Token of the latest URL lookup. reset sets it to 0, so a lookup still in flight no longer
     * matches and its result is dropped.
     */
    private long timestamp = 0;
    
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VideoPlayView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Moves events onto the handler's thread. 0 shows an error tip and stops, 1 shows an error tip
     * and the play icon, 2 refreshes the countdown, and 3 shows a URL error tip and stops. The
     * timer and onError(VideoPlayException) send these codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                GmqTip.show(getContext(), R.string.video_play_error_hint);
                VideoPlayManager.stop(VideoPlayView.this);
                break;
            case 1:
                GmqTip.show(getContext(), R.string.video_play_error_hint);
                showPlay();
                break;
            case 2:
                if (null != mediaPlayer) {
                    // getCurrentPosition is in milliseconds, so /1000 gives whole seconds;
                    // duration 75 at 12,340 ms shows 75 - 12 = 63, which is "01:03".
                    timeTxt.setText(getTimeString(duration
                            - (mediaPlayer.getCurrentPosition() / 1000)));
                }
                break;
            case 3:
                GmqTip.show(getContext(), R.string.url_error);
                VideoPlayManager.stop(VideoPlayView.this);
                break;
            }
        };
    };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init(AttributeSet attrs) {
        // TextureView needs API 14, so older devices only get the unsupported notice. Every child
        // view field stays null there, which is why setup and reset return early on those levels
        // as well.
        if (Build.VERSION.SDK_INT < 14) {
            if (getContext() != null) {
                LayoutInflater.from(getContext()).inflate(R.layout.layout_video_unsupport, this, true);
                TextView unsupportTxt = (TextView) findViewById(R.id.report_unsupport_txt);
                unsupportTxt.setVisibility(View.VISIBLE);
                unsupportTxt.setText(getContext().getString(R.string.video_unsupport));
            }
            return;
        }

        LayoutInflater.from(getContext()).inflate(
                R.layout.layout_video_play_view, this, true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.VideoPlayView);
            // Index 0 of the VideoPlayView styleable array; if the attribute is absent, the
            // default 0 leaves playImageId unset.
            playImageId = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        timeTxt = (TextView) findViewById(R.id.timeTxt);
        textureView = (TextureView) findViewById(R.id.textureView);
        playImageView = (ImageView) findViewById(R.id.playImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        previewImageView = (ImageView) findViewById(R.id.previewImage);

        // Ties playback to the surface's life: when the texture becomes available, the URL lookup
        // starts, and when it is destroyed, the manager stops this view.
        textureView.setSurfaceTextureListener(new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                    int width, int height) {
                SwitchLogger.d("MEDIA", "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                SwitchLogger.e("MEDIA", "onSurfaceTextureDestroyed");
                VideoPlayManager.stop(VideoPlayView.this);
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                    int width, int height) {
                SwitchLogger.d("MEDIA", "onSurfaceTextureAvailable");
                // prepareToStart only starts the lookup itself if the texture is already
                // available; otherwise this callback continues the prepare once the made-visible
                // TextureView gets its surface.
                getUrlToPrepare();
            }
        });

        // Taps on the frame and on the texture both go to onTextureClicked, while the preview
        // image goes to onPreviewClicked, which checks the network first.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTextureClicked();
            }
        });
        textureView.setOnClickListener(this);
        previewImageView.setOnClickListener(this);
        if (playImageId != 0) {
            playImageView.setImageResource(playImageId);
        }
    }

    /**
     * Sizes the view to the video's aspect ratio. The larger of the two incoming sizes becomes the
     * long side, and the short side is that size times min/max of the video dimensions. For
     * example, specs of 1080 by 600 and a 1280x720 video give a ratio of 0.5625, so super measures
     * 1080 by 607 and the texture is set to the same size.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
    	if (Build.VERSION.SDK_INT < 14) {
        	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        	return ;
        }
    	
		int maxSize = Math.max(videoHeight,videoWidth);
		int minSize = Math.min(videoHeight, videoWidth);
        // Before setup both dimensions are 0, so radio is NaN and the (int) cast below gives 0,
        // which makes the short side measure 0.
        double radio = 1.0*minSize/maxSize;
        
    	int lMeasureSpec;
        if(MeasureSpec.getSize(widthMeasureSpec)>MeasureSpec.getSize(heightMeasureSpec)){
        	lMeasureSpec = widthMeasureSpec;
        }else{
        	lMeasureSpec = heightMeasureSpec;
        }
        
        int maxMeasureSpec = lMeasureSpec;
        int minMeasureSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize
        		(maxMeasureSpec)*radio), MeasureSpec.getMode(maxMeasureSpec));
        // A 90-degree rotation shows a landscape video in a portrait box and the reverse, so the
        // long and short specs swap axes.
        if (isRotate) {
        	if(videoWidth>videoHeight){
                super.onMeasure(minMeasureSpec, maxMeasureSpec);
            }else{
                super.onMeasure(maxMeasureSpec, minMeasureSpec);
            }
        } else {
        	if(videoWidth>videoHeight){
                super.onMeasure(maxMeasureSpec, minMeasureSpec);
            }else{
                super.onMeasure(minMeasureSpec, maxMeasureSpec);
            }
        }
        
        // The texture view's own size follows the unrotated video, with the longer measured side
        // as its long side; the rotation set in setup turns it into the swapped box.
        int tmp = Math.max(getMeasuredWidth(), getMeasuredHeight());
        if(videoWidth>videoHeight){
        	textureView.getLayoutParams().width = tmp;
        	textureView.getLayoutParams().height = (int)(tmp*radio);
        }else{
        	textureView.getLayoutParams().width = (int)(tmp*radio);
        	textureView.getLayoutParams().height = tmp;
        }
    }
    
    public void hideTime() {
        timeTxt.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setup(String orgUrl, String preUrl, int width, int height,
            boolean isRotate, boolean isRepeat, String from, int duration) {
    	// from is stored even below API 14, so reportMta still has a source there.
    	this.from = from;
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        url = orgUrl;
        // Relative paths are placed on the CDN: "video/a.mp4" becomes "/video/a.mp4" and then
        // ServerCfg.CDN + "/video/a.mp4". http and https URLs are kept as given.
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = ServerCfg.CDN + url;
        }
        videoWidth = width;
        videoHeight = height;
       
        this.duration = duration;
        this.isRotate = isRotate;
        this.isRepeat = isRepeat;
        // Until playback starts, the countdown shows the full length, for example 45 as "45秒".
        timeTxt.setText(getTimeString(this.duration));
        if (isRotate) {
            textureView.setRotation(90);
        } else {
            textureView.setRotation(0);
        }
        // Preview URLs that start with "file" go through the local loader and all others through
        // the remote one; a null or blank preview keeps whatever image the view already shows.
        if (preUrl != null && !preUrl.trim().equals("")) {
            if (preUrl.startsWith("file")) {
                BitmapLoader
                        .executeLocalWithPrefix(
                                preUrl,
                                previewImageView,
                                "type_no_default_image");
            } else {
                BitmapLoader
                        .execute(
                                preUrl,
                                previewImageView,
                                "type_no_default_image");
            }
        }
    }

    public void setup(VideoItemEntity videoItemEntity, String from) {

        // The first image of the entity is the preview, so the list must not be empty; get(0)
        // throws on an empty list.
        List<PostImgEntity> postImgEntitys = videoItemEntity.getImgEntitys();
        PostImgEntity imgEntity = postImgEntitys.get(0);

        setup(videoItemEntity.getVideo().getResource(), imgEntity.getImage(),
                videoItemEntity.getVideo().getWidth(), videoItemEntity
                        .getVideo().getHeight(), videoItemEntity.getVideo()
                        .isRotate(), false, from, videoItemEntity.getVideo().getDuration());
    }
    

    /**
     * Handles three cases: an empty URL stops the view through the manager, a pending prepare
     * ignores repeated taps, and otherwise playback either resumes or starts from scratch.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void play() {
        if (url == null || url.trim().equals("")) {
            SwitchLogger.e("MEDIA", "error when play video url is empty");
            VideoPlayManager.stop(this);
            return;
        }

        if (null != mediaPlayer && mediaPlayer.isPreparing()) {
            return;
        }

        reportMta("v330_videoplay_click");
        // A visible texture means a prepare was started since the last reset, which hides it
        // again. If the player is still null because the URL lookup has not returned, this branch
        // does nothing.
        if (textureView.getVisibility() == View.VISIBLE) {
            SwitchLogger.d("MEDIA", "resume");
            if (mediaPlayer != null) {
                mediaPlayer.start();
                reportMta("v330_videoplay_time");
                previewImageView.setVisibility(View.GONE);
                showNothing();
            }

        } else {
            // The manager is told before preparing begins, and the spinner stays up until
            // buffering ends or the delayed task in onPrepared hides it.
            VideoPlayManager.play(this);
            SwitchLogger.d("MEDIA", "start prepare");
            showProgress();
            prepareToStart();
        }
    }

    /**
     * Making the texture visible lets it get a surface; if one already exists, the lookup starts
     * at once instead of waiting for onSurfaceTextureAvailable.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void prepareToStart() {
        textureView.setVisibility(View.VISIBLE);
        if (textureView.isAvailable() == true) {
            getUrlToPrepare();
        }
    }

    /**
     * Needs a non-null mediaPlayer; onTextureClicked, the only caller in this class, checks for
     * that first.
     */
    public void pause() {
        reportMta("v330_videoplay_stop");
        mediaPlayer.pause();
        showPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textureView:
            onTextureClicked();
            break;
        case R.id.previewImage:
            onPreviewClicked();
            break;
        }
    }

    public void onPreviewClicked() {
        checkNetwork();
    }
    
    /**
     * On a mobile connection, playback goes ahead only if the stored setting allows it; otherwise
     * a dialog asks first. Only onCancel turns the setting on and plays, while onOk does nothing
     * and returns false. Which button fires which callback is up to GmqAlertDialog.
     */
    private void checkNetwork() {
        boolean isAllowPlayVideoInMobileNetwork = SharedPerferencesUtils.initPerferencesUtils(getContext()).isAllowPlayVideoInMobileNetwork();
        NetType type = NetworkUtil.getConnectedType(getContext());
        
        if (!isAllowPlayVideoInMobileNetwork && type == NetType.Mobile) {
            new GmqAlertDialog(getContext(), 
                    "蜜~当前处于2G/3G/4G网络中~"
                    +"确定要打开2G/3G/4G网络视频播放开关嘛？", "取消", "立即打开", 
                    new GmqAlertDialog.Callback() {
                        
                @Override
                public boolean onOk() {
                    return false;
                }
                        
                @Override
                public void onCancel() {
                    onAllowPlayClick();
                }
            }).show();
            
        } else {
            play();
        }
    }
    
    /**
     * Saves the permission, so later taps on a mobile network skip the dialog and play directly.
     */
    private void onAllowPlayClick() {
        SharedPerferencesUtils.initPerferencesUtils(getContext()).setIsAllowPlayVideoInMobileNetwork(true);
        play();
    }

    /**
     * The playback state is read from which overlay is visible together with isPlaying. When
     * interrupted, a tap either retries through errorProcesser behind a spinner, pauses, or plays.
     * Otherwise a tap while the spinner is shown during playback is ignored, and any other tap
     * toggles pause and play. Before a player exists, a tap does nothing.
     */
    public void onTextureClicked() {
        if (mediaPlayer != null) {
            if (isInterrupt) {
                if (playImageView.getVisibility() == View.VISIBLE
                        && progressBar.getVisibility() == View.GONE
                        && mediaPlayer.isPlaying()) {// 如果暂停后，播放出错
                    if (errorProcesser != null) {
                        showProgress();
                        // Only runs when an earlier NETWORK_INTERRUPT left a processor; without
                        // one the tap changes nothing.
                        errorProcesser.processError();
                    }
                } else if (playImageView.getVisibility() == View.GONE
                        && progressBar.getVisibility() == View.GONE
                        && mediaPlayer.isPlaying()) {// 如果播放中正在缓冲时，播放暂停
                    pause();
                } else if (playImageView.getVisibility() == View.VISIBLE
                        && progressBar.getVisibility() == View.GONE
                        && mediaPlayer.isPlaying() == false) {// 如果暂停后
                    play();
                }
            } else if (playImageView.getVisibility() == View.GONE
                    && progressBar.getVisibility() == View.VISIBLE
                    && mediaPlayer.isPlaying()) {// 如果缓冲中，再不经意间点击

            } else {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        SwitchLogger.e("MEDIA", "onCompletion");
        // With repeat on, the player was set to loop and this view stays as it is; without it,
        // stopping goes through the manager and not through reset directly.
        if (!isRepeat) {
            VideoPlayManager.stop(this);
        }
    }

    /**
     * VideoPreparePlayer only calls this while a prepare is pending, so a callback that arrives
     * later is dropped there.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onPrepared(MediaPlayer mp) {
        SwitchLogger.e("MEDIA",
                "start time=" + (System.currentTimeMillis() - startTime));
        mp.start();

        reportMta("v330_videoplay_time");

        // After 500 ms the overlays and preview are hidden, but only if no reset has hidden the
        // texture view in the meantime.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (textureView.getVisibility() == View.VISIBLE) {
                    showNothing();
                    previewImageView.setVisibility(View.GONE);
                }
            }
        }, 500);
        timer = new Timer();
        // Ticks start at once and then every 100 ms until reset cancels the timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                eventHandler.sendEmptyMessage(2);
            }
        }, 0, 100);
    }

    /**
     * These three overlay states are also read back by onTextureClicked as the playback state, so
     * they have to match what the player is doing.
     */
    private void showPlay() {
        playImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        playImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showNothing() {
        playImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // When buffering starts during an interruption on a visible texture, an error tip and the
        // play icon are shown instead of the spinner, so a tap can retry. When buffering ends, the
        // interruption is cleared.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            SwitchLogger.d("MEDIA", "buffering_start");
            if (textureView.getVisibility() == View.VISIBLE) {

                if (isInterrupt) {// exception
                    GmqTip.show(getContext(), R.string.video_play_error_hint);
                    showPlay();
                } else {
                    showProgress();
                }
            } else {
                showProgress();
            }
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            SwitchLogger.d("MEDIA", "buffering_end");
            if (isInterrupt) {
                isInterrupt = false;
            }
            showNothing();
            break;
        default:
            break;
        }
        // Returning false lets any other info handling on the player go ahead.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        SwitchLogger.e("MEDIA", "error:what=" + what + " extra=" + extra);
        reportPlayerErrorMta(what, extra);
        // 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO, a failed read of
        // the stream, which gets the playback hint; all other errors get the generic message.
        if(1==what && -1004==extra) {
            GmqTip.show(getContext(), R.string.video_play_error_hint);
        } else {
            GmqTip.show(getContext(), R.string.video_message_error);
        }
        VideoPlayManager.stop(this);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void reportPlayerErrorMta(int what, int extra) {
        // Packs the error codes, URL, device model, OS release and a MM/dd HH:mm:ss timestamp into
        // one "info" property for the v360_player_error event.
        SimpleDateFormat sft = new SimpleDateFormat( "MM/dd HH:mm:ss");
        Properties prop = new Properties();
        prop.put("info", "what=" + what + ":extra="+ extra + ":url=" + url + ":dm="
        + DeviceInfo.getDeviceModel() + ":rv=" + DeviceInfo.getVersionRelease() + ":ts=" + sft.format(new Date()));
        MtaNewCfg.count(getContext(), "v360_player_error", prop);
    }

    /**
     * Each call takes a new token. Only a callback whose token still matches goes on to toPrepare,
     * so an older lookup that finishes late, or one that returns after reset set the token to 0,
     * is ignored.
     */
    public void getUrlToPrepare() {
        SwitchLogger.d("MEDIA", url);
        SwitchLogger.d("MEDIA", "width=" + videoWidth + ":" + "height="
                + videoHeight);
        timestamp = System.currentTimeMillis();
        VideoPlayUtil.getUrl(getContext(), timestamp, url, new VideoPlayUtil.Callback() {

            @Override
            public void onUrlFound(long timeStamp, String url) {
                // ignore results of an outdated request
                if (VideoPlayView.this.timestamp == timeStamp) {
                    toPrepare(url);
                }
            }
        });
    }

    /**
     * Builds a new player wired to this view for every listener and to a Surface made from the
     * texture's SurfaceTexture. prepareAsync returns at once and onPrepared continues the flow.
     * Any failure here is only printed.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void toPrepare(String url) {
        SwitchLogger.d("MEDIA", "toPrepare");
        try {
            mediaPlayer = new VideoPreparePlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            mediaPlayer.setLooping(isRepeat);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);

            mediaPlayer.prepareAsync();
            // Taken once prepareAsync has returned; onPrepared logs the time elapsed since then.
            startTime = System.currentTimeMillis();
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

    /**
     * Puts the view back in its preview state. Hiding the texture makes the next play() take the
     * prepare branch again, and the token 0 drops any lookup still in flight. The timer is
     * cancelled and the full length shown again before the processor and the player are released.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void reset() {
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        SwitchLogger.d("MEDIA", "reset");

        isInterrupt = false;
        timestamp = 0;
        textureView.setVisibility(View.GONE);
        previewImageView.setVisibility(View.VISIBLE);
        showPlay();
        releaseTimerIfNeed();
        timeTxt.setText(getTimeString(this.duration));
        releaseErrorProcesserIfExist();
        releaseMediaplayerIfExist();
    }

    /**
     * Cancelling stops further ticks; a message 2 that is already queued checks mediaPlayer for
     * null, so it does nothing after the release.
     */
    private void releaseTimerIfNeed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void releaseErrorProcesserIfExist() {
        if (errorProcesser != null) {
            errorProcesser.processerRelease();
            errorProcesser = null;
        }
    }

    /**
     * Public so code outside the view can also free the player; later taps then see null and do
     * nothing.
     */
    public void releaseMediaplayerIfExist() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setPlayImageResource(int resId) {
        playImageView.setImageResource(resId);
    }

    /**
     * Called by VideoPlayManager through IPlayObserver.
     */
    @Override
    public void onReset() {
        reset();
    }
    
    /**
     * Maps from, the simple name of the calling screen, to a tracking category; for example
     * "GmsDetailActivity" gives "post". Sources that are not listed are not reported, and from
     * must be non-null.
     */
    private void reportMta(String eventId) {
        String fromString = "";
        if (from.equals(MainActivity.class.getSimpleName()) 
                || from.equals(GmsFavorFragment.class.getSimpleName())
                || from.equals(GmsTrendFragment.class.getSimpleName())
                || from.equals(MineTopicFragment.class.getSimpleName())) {
            fromString = "guimihome";
        } else if (from.equals(GmsDetailActivity.class.getSimpleName())) {
            fromString = "post";
        } else if (from.equals(TopicDetailActivity.class.getSimpleName())
                || from.equals(TopicDetailNewFragment.class.getSimpleName())
                || from.equals(TopicDetailHotFragment.class.getSimpleName())
                || from.equals(TopicDetailOwnerFragment.class.getSimpleName())) {
            fromString = "topic";
        } else if (from.equals(MultiSearchActivity.class.getSimpleName())) {
            fromString = "search";
        } else if (from.equals(GmsNearFragment.class.getSimpleName())
                || from.equals(GmsEssenceFragment.class.getSimpleName())) {
            fromString = "hot";
        }
        
        if(!TextUtils.isEmpty(fromString)) {
            MtaNewCfg.count(getContext(), eventId, fromString);
        }
    }

    /**
     * A NETWORK_INTERRUPT before the player is ready stops the view. After that it marks the view
     * as interrupted, corrects a visible spinner through message 1 and keeps the processor for a
     * retry on tap. A request error stops the view and a data error shows the URL tip. All view
     * work goes through eventHandler.
     */
    @Override
    public void onError(VideoPlayException e) {
        switch (e.getErrorCode()) {
        case NETWORK_INTERRUPT: {
            errorProcesser = e.getErrorProcesser();
            if (mediaPlayer == null || mediaPlayer.isPreparing()) {
                eventHandler.sendEmptyMessage(0);
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    eventHandler.sendEmptyMessage(1);// 矫正缓冲动画
                }
                isInterrupt = true;
            }
            break;
        }
        case GET_REQUEST_ERROR: {
            eventHandler.sendEmptyMessage(0);
            break;
        }
        case DATA_ERROR: {
            eventHandler.sendEmptyMessage(3);
        }
        default:
            break;
        }
    }

    /**
     * Turns seconds into text: a negative value gives "0秒", under 60 gives "N秒", and 60 or more
     * gives zero-padded mm:ss. Minutes are not capped, so 75 gives "01:15" and 3725 gives "62:05".
     */
    private String getTimeString(int time) {
        if(time < 0) {
            return "0秒";
        }
        StringBuffer stringBuffer = new StringBuffer();
        if(time >= 60) {
            stringBuffer.append(time/60 >= 10 ? String.valueOf(time/60) : "0"+time/60).append(":");
            stringBuffer.append(time%60 >= 10 ? String.valueOf(time%60) : "0"+time%60);
            return stringBuffer.toString();
        } else {
            return stringBuffer.append(String.valueOf(time)).append("秒").toString();
        }
    }
}
