/*
 * Shows a post's video at the top of a detail screen through the inherited video item view. setup
 * takes the cover from the post's first image, turns the video resource into a full URL, and
 * passes the result to the parent with false. onMeasure sizes the view from the inherited
 * videoWidth and videoHeight against the first width spec it received, in the same way as the
 * live-playback header view.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;
import com.obrabex.apps.guimiquan.video.play.VideoItemView;

public class GmsDetailHeadVideoView extends VideoItemView {
    
    /**
     * Holds the first width spec passed to onMeasure (-1 until then); every later measure is
     * computed from this cached spec, not the current one.
     */
    private int matchParentMeasureSpec = -1;
    
    public GmsDetailHeadVideoView(Context context) {
        super(context);
    }
    
    public GmsDetailHeadVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GmsDetailHeadVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setup(VideoItemEntity entity) {
        // The entity's image list must hold at least one entry; only the first is used, as the
        // cover.
        PostImgEntity imgEntity = entity.getImgEntitys().get(0);
        
        String resource = entity.getVideo().getResource();
        // Absolute http or https URLs and null are kept; anything else gets the CDN prefix, with a
        // slash added first when missing.
        if (null != resource && !resource.startsWith("http://") && !resource.startsWith("https://")) {
            if (!resource.startsWith("/")) {
                resource = "/" + resource;
            }
            resource = ServerCfg.CDN + resource;
        }
        VideoEntity videoEntity = new VideoEntity(
                                            entity.getId(), 
                                            resource,
                                            imgEntity.getImage(),
                                            entity.getVideo().getWidth(),
                                            entity.getVideo().getHeight(),
                                            entity.getVideo().getDuration());
        super.setup(videoEntity, false);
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
        // With a cached width of 720 and a 1280x720 video, height is 720 / 1.78 = 405 as an exact
        // spec, while the width spec is reused as is.
        if (videoWidth > videoHeight) {//截部分高度
            setWidth = MeasureSpec.getSize(matchParentMeasureSpec);
            setHeight = (int)(setWidth/ratio);
            setWidthMeasureSpec = matchParentMeasureSpec;
            setHeightMeasureSpec = MeasureSpec.makeMeasureSpec(setHeight, MeasureSpec.EXACTLY);
        }
        else {//截部分宽度
            // A portrait or square video gets the cached width as its height, so the view is as
            // tall as it could be wide and its width shrinks by the ratio.
            setHeight = MeasureSpec.getSize(matchParentMeasureSpec);
            setWidth = (int)(setHeight * ratio);
            setHeightMeasureSpec = matchParentMeasureSpec;
            setWidthMeasureSpec = MeasureSpec.makeMeasureSpec(setWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(setWidthMeasureSpec, setHeightMeasureSpec);
    }
}
