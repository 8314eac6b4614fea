/*
 * Shows a live playback item as a video view that fills the item's width and keeps the video's
 * aspect ratio. The item height is fixed to a 670:374 ratio of the width. setup turns a relative
 * resource path from the server into a CDN URL before passing a VideoEntity to the base class.
 */
package com.obrabex.apps.guimiquan.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;
import com.obrabex.apps.guimiquan.video.play.VideoItemView;

public class LivePlaybackListItemView extends VideoItemView {

	public LivePlaybackListItemView(Context context) {
		super(context);
	}
	
	public LivePlaybackListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LivePlaybackListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int videoWidth = screenWidth;
		// Scales the video height to the full width. For example, a 1080-wide item and a 720x1280
		// video give 1280 * 1080 / 720 = 1920.
		int videoHeight = (int) (super.videoHeight * videoWidth * 1.0 / super.videoWidth);
		//强制让视频view满屏显示
		super.textureView.getLayoutParams().width = videoWidth;
		super.textureView.getLayoutParams().height = videoHeight;
		
		super.previewImageView.getLayoutParams().width = videoWidth;
		super.previewImageView.getLayoutParams().height = videoHeight;
		
		//item高度
		int itemHeight = (int) (screenWidth * 374.0 / 670);
		// EXACTLY makes the base measure use this height, whatever the scaled video height is.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemHeight ,
				View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setup(LivePlaybackItemEntity playbackItemEntity) {
		String resource = playbackItemEntity.getResource();
		//后台返回的不是绝对路径
		if(resource != null && !resource.startsWith("http://") && !resource.startsWith("https://")) {
			resource = resource.startsWith("/")? resource: "/" + resource;
			resource = ServerCfg.CDN + resource;
		}
		setup(new VideoEntity(playbackItemEntity.getId(), resource, 
				playbackItemEntity.getCover(), playbackItemEntity.getVideoWidth(), 
				playbackItemEntity.getVideoHeight(), playbackItemEntity.getDuration()), 
				true);
	}
	
}
