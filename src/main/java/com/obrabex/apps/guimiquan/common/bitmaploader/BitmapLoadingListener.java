/*
 * Gives Universal Image Loader callers a listener base that needs no abstract methods, so an
 * anonymous subclass can override one callback and inherit no-ops for the rest.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * <b>说明：</b><br/>
 * 图片加载监听接口 <br/>
 * Does nothing on any event; subclasses override the ones they need.
 */
public class BitmapLoadingListener implements ImageLoadingListener {

	public BitmapLoadingListener() {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * failReason carries the cause of the failed load for a subclass to inspect.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
