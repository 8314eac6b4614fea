/*
 * Shows a live-playback recording at the top of a detail screen through the inherited video item
 * view. setup turns the entity's resource into a full URL, packs it with cover, size and duration
 * into a VideoEntity, and hands that to the parent with true. onMeasure then sizes the view from
 * the inherited videoWidth and videoHeight against the first width spec it ever received.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;
import com.obrabex.apps.guimiquan.video.play.VideoItemView;

public class GmsDetailHeadLivePlaybackView extends VideoItemView {
    
    /**
     * Caches the first width spec seen by onMeasure; -1 means none yet, and later passes keep
     * using it even if the parent offers another width.
     */
    private int matchParentMeasureSpec = -1;
    
    public GmsDetailHeadLivePlaybackView(Context context) {
        super(context);
    }
    
    public GmsDetailHeadLivePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GmsDetailHeadLivePlaybackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setup(LivePlaybackItemEntity entity) {
        String resource = entity.getResource();
        // Relative paths get a leading slash when missing plus the CDN prefix, so "v/a.mp4"
        // becomes CDN + "/v/a.mp4"; http, https and null pass through unchanged.
        if (null != resource && !resource.startsWith("http://") && !resource.startsWith("https://")) {
            if (!resource.startsWith("/")) {
                resource = "/" + resource;
            }
            resource = ServerCfg.CDN + resource;
        }
        VideoEntity videoEntity = new VideoEntity(
                                            entity.getId(), 
                                            resource,
                                            entity.getCover(),
                                            entity.getVideoWidth(),
                                            entity.getVideoHeight(),
                                            entity.getDuration());
        super.setup(videoEntity, true);
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (matchParentMeasureSpec == -1) {
            matchParentMeasureSpec = widthMeasureSpec;
        }
        double ratio = (videoWidth * 1.0) / videoHeight;
        int setWidth = 0;
        int setHeight = 0;
        int setWidthMeasureSpec = 0;
        int setHeightMeasureSpec = 0;
        // Landscape: width is the cached size and height is derived, so 1080 and a 1920x1080 ratio
        // of about 1.78 give an exact height of 607.
        if (videoWidth > videoHeight) {//截部分高度
            setWidth = MeasureSpec.getSize(matchParentMeasureSpec);
            setHeight = (int)(setWidth/ratio);
            setWidthMeasureSpec = matchParentMeasureSpec;
            setHeightMeasureSpec = MeasureSpec.makeMeasureSpec(setHeight, MeasureSpec.EXACTLY);
        }
        else {//截部分宽度
            // Portrait or square: the cached width spec becomes the height spec and width is
            // height times ratio, so 1080 and a 720x1280 video give an exact width of 607.
            setHeight = MeasureSpec.getSize(matchParentMeasureSpec);
            setWidth = (int)(setHeight * ratio);
            setHeightMeasureSpec = matchParentMeasureSpec;
            setWidthMeasureSpec = MeasureSpec.makeMeasureSpec(setWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(setWidthMeasureSpec, setHeightMeasureSpec);
    }
}
