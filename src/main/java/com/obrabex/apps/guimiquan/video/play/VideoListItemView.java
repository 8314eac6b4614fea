/*
 * Adapts VideoItemView to list rows. setup turns a VideoItemEntity into a VideoEntity, making
 * relative video paths absolute under ServerCfg.CDN, and always plays in non-live mode. onMeasure
 * sizes the video to the row width at the video's own aspect ratio, inside a row with fixed
 * 670:374 proportions.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;

public class VideoListItemView extends VideoItemView {

	public VideoListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public VideoListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VideoListItemView(Context context) {
		super(context);
	}
	public void setup(VideoItemEntity entity) {
		// Uses the first image as the preview, so the entity needs at least one image.
		PostImgEntity imgEntity = entity.getImgEntitys().get(0);
		String videoUrl = entity.getVideo().getResource();
		// A null or absolute http/https URL is kept; a relative path gets a leading slash if
		// missing, so "v/a.mp4" becomes ServerCfg.CDN + "/v/a.mp4".
		if(videoUrl != null && !videoUrl.startsWith("http://") && !videoUrl.startsWith("https://")){
			if(!videoUrl.startsWith("/")){
				videoUrl = "/" + videoUrl;
			}
			videoUrl = ServerCfg.CDN + videoUrl;
		}
		super.setup(new VideoEntity(entity.getId(), videoUrl, imgEntity.getImage(), 
				entity.getVideo().getWidth(), entity.getVideo().getHeight(), 
				entity.getVideo().getDuration()), false);				
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);		
		// For example, width 1080 and a 1280x720 video give 607; with videoWidth 0 the double
		// division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		int height = (int) (videoHeight * width * 1.0 / videoWidth);
		textureView.getLayoutParams().width = width;
		textureView.getLayoutParams().height = height;
		previewImageView.getLayoutParams().width = width;
		previewImageView.getLayoutParams().height = height;
		// the item itself always keeps a fixed 670:374 frame
		height = (int) (width * 374.0 / 670.0);
		// For width 1080 the row is 602 tall.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

}
