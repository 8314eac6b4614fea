/*
 * Pages full-size previews of a photo list for a ViewPager, creating each page view when the pager
 * asks for it and removing it when the pager drops it. Paths ending in gif, or judged long by
 * LargeBitmapUtil, are shown in a WebView page that embeds the local file. All others go to a
 * zoomable GestureImageView whose bitmap comes from LocalPhotoLoader, sized from the screen width.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.LargeBitmapUtil;
import com.obrabex.libs.common.imgZoom.GestureImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class PhotoWallBrowseAdapter extends PagerAdapter {

	private Activity activity;
	private LocalPhotoLoader localPhotoLoader;
	private ArrayList<PhotoWallModel.Photo> photoList;
	
	public PhotoWallBrowseAdapter(Activity activity, ArrayList<PhotoWallModel.Photo> photoList) {
		this.activity = activity;
		this.photoList = photoList;
		localPhotoLoader = new LocalPhotoLoader();
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty pager instead of an exception.
		return photoList != null ? photoList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = createItemView(position);
		container.addView(view);
		
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		container.removeView((View)object);
	}

	private View createWebView(String path) {
		
		WebView webView = new WebView(activity);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(params);
		if(Build.VERSION.SDK_INT >= 9) {
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if(Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.setHorizontalScrollBarEnabled(false);
	    webView.setVerticalScrollBarEnabled(false);
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setSupportZoom(true);
	    webView.setBackgroundColor(Color.BLACK);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setDisplayZoomControls(false);
	    webSettings.setAppCacheEnabled(true);
		
		String filePath = "file://" + path;
		String curWidth = GmqUtil.px2dp(activity, DeviceInfo.getScreenWidth(activity)) + "px"; 
		String curHeight =  (GmqUtil.px2dp(activity, DeviceInfo.getScreenHeight(activity)) - 70) + "px"; // 去掉头部和底部的高度
		webView.loadDataWithBaseURL("file://", 
				"<!doctype html>" +
				"<html>" +
				"<body style=\"margin:0\">" +
					"<div style=\"width:" + curWidth + ";height:" + curHeight + ";display:table-cell;text-align:center;vertical-align:middle;\">" +
						"<img src=\"" + filePath + "\" style=\"width:100%\"/>" + 
					"</div>" +
				"</body>" +
				"</html>", 
				"text/html", "UTF-8", null);
		
		return webView;
	}
	
	private View createGestureView(String path) {
		
		GestureImageView gestureImageView = new GestureImageView(activity);
		// The tag records which path this view was made for, and loadImage compares it before
		// setting a bitmap.
		gestureImageView.setTag(path);
		
		loadImage(gestureImageView, path);
		
		return gestureImageView;
	}
	
	private View createItemView(int position) {
		
		String path = photoList.get(position).img;
		
		if(path.endsWith("gif") || LargeBitmapUtil.isLongPic(path)) {
			return createWebView(path);
		} else {
			return createGestureView(path);
		}
	}

	private void loadImage(final GestureImageView imageView, String path) {
		
		LocalPhotoLoader.Callback callback = new LocalPhotoLoader.Callback() {
			
			@Override
			public void onLoadComplete(String path, Bitmap bitmap) {
				
				if(imageView == null || imageView.getTag() == null || !imageView.getTag().equals(path)) {
					return;
				}
				if(bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		
		// Decode bounds are 1.5 screen widths on both sides, e.g. 1620 by 1620 on a screen 1080
		// pixels wide.
		final int wh = (int) (DeviceInfo.getScreenWidth(activity) * 1.5f);
		
		// A bitmap returned directly by execute is shown at once, and the callback handles one
		// delivered later; both paths drop the result if the view's tag no longer matches.
		Bitmap bitmap = localPhotoLoader.execute(path, wh, wh, callback);
		if(imageView == null || imageView.getTag() == null || !imageView.getTag().equals(path)) {
			return;
		}
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
