/*
 * Gives a do-nothing image-loader progress callback that callers can subclass, overriding
 * onProgressUpdate only when they need progress.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * <b>说明：</b><br/>
 * 图片加载监听接口 <br/>
 */
public class BitmapLoadingProgressListener implements
		ImageLoadingProgressListener {

	public BitmapLoadingProgressListener() {

	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total) {
		
	}

}
