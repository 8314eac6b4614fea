/*
 * Full-screen form of VideoDetailView that sizes the video surface and preview image to the
 * largest size that keeps the video's aspect ratio within the space offered: a video that fits is
 * scaled up until one side meets its bound, and a larger one is scaled down by height, then by
 * width.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;
import android.util.AttributeSet;

public class VideoFullScreenView extends VideoDetailView {

	public VideoFullScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoFullScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoFullScreenView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		int height = 0;
		
		if (videoWidth <= maxWidth && videoHeight <= maxHeight) {
			// Compares cross products to avoid fractions, e.g. 640x360 in 1080x1920 gives 1228800
			// > 388800, so width is 1080 and height 360*1080/640 = 607.
			if (videoWidth * maxHeight < videoHeight * maxWidth) {
				width = videoWidth * maxHeight / videoHeight;
				height = maxHeight;
			} else if (videoWidth * maxHeight > videoHeight * maxWidth){
				width = maxWidth;
				height = videoHeight * maxWidth / videoWidth;
			} else {
				width = maxWidth;
				height = maxHeight;
			}
		} else {
			// E.g. 1920x1080 in 1080x1920: the height fits, the width is capped to 1080, and the
			// height becomes 1080*1080/1920 = 607.
			width = videoWidth;
			height = videoHeight;
			if (height > maxHeight) {
				width = videoWidth * maxHeight / videoHeight;
				height = maxHeight;
			}
			if (width > maxWidth) {
				width = maxWidth;
				height = videoHeight * maxWidth / videoWidth;
			}
		}
		// The children's layout params are written before super.onMeasure so they are measured at
		// these sizes.
		this.textureView.getLayoutParams().width = width;
		this.textureView.getLayoutParams().height = height;
		
		this.previewImageView.getLayoutParams().width = width;
		this.previewImageView.getLayoutParams().height = height;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
