/*
 * A VideoDetailView styled for the baby video screen. It turns a BabyVideoEntity into the player's
 * VideoEntity and sizes the video surface and preview image to cover the view while keeping the
 * video's aspect ratio.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyVideo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.video.play.VideoDetailView;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;

public class BabyVideoView extends VideoDetailView {

    public BabyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BabyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabyVideoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBottomLayoutBackground(R.color.baby_video_bottom_bg);
        setControlButtonBackground(R.drawable.baby_video_btn_bg_selector);
        setTimeTextColor(Color.WHITE);
    }

    public void setup(BabyVideoEntity babyVideoEntity) {
        String url = babyVideoEntity.getVideoUrl();
        // Full http/https addresses and null pass through unchanged. Example: "v/1.mp4" becomes
        // "/v/1.mp4" and then ServerCfg.CDN + "/v/1.mp4".
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            // 不是完整地址时，拼接CDN域名
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = ServerCfg.CDN + url;
        }

        VideoEntity videoEntity = new VideoEntity(null, url, babyVideoEntity.getCoverImgUrl()
                , babyVideoEntity.getVideoWidth(), babyVideoEntity.getVideoHeight(), babyVideoEntity.getDuration());
        setup(videoEntity, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Compares aspect ratios by cross-multiplying in integers. Example: a 1280x720 video in a
        // 1080x1920 view gives 1280*1920 > 720*1080, so width = 1280*1920/720 = 3413. The surface
        // then overflows the view horizontally and fills its full height.
        if (videoWidth * height > videoHeight * width) {
            width = videoWidth * height / videoHeight;
        } else {
            height = videoHeight * width / videoWidth;
        }

        // Layout params are set before super.onMeasure so the children are measured at the new
        // size.
        textureView.getLayoutParams().width = width;
        textureView.getLayoutParams().height = height;

        previewImageView.getLayoutParams().width = width;
        previewImageView.getLayoutParams().height = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
