/*
 * Forwards each click to its own LoveLogic, passing the bound post and whether the click comes
 * from the Gms list. The LoveLogic is built from the constructor's views and the optional pressed
 * icon and callback. Because each listener owns one LoveLogic, that LoveLogic's in-flight guard
 * only blocks repeat clicks on this listener.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

public class LoveClickListener implements View.OnClickListener{

	private LoveLogic loveLogic;
	private PostItemBaseEntity postEntity;
	/**
	 * Only the last constructor sets this; when true, zanAction records an extra heart-click
	 * count.
	 */
	private boolean isFromGms = false;
	
	public LoveClickListener(Activity activity, PostItemBaseEntity postEntity, TextView goodAddTxt, ImageView goodImg, TextView goodNum) {
		this.postEntity = postEntity;
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImg, goodNum);
	}
	
	public LoveClickListener(Activity activity, PostItemBaseEntity postEntity, TextView goodAddTxt, ImageView goodImg, TextView goodNum, int lovePressedImg, LoveLogic.Callback callback) {
		this.postEntity = postEntity;
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImg, goodNum, lovePressedImg,  callback);
	}
	
	public LoveClickListener(Activity activity, PostItemBaseEntity postEntity, TextView goodAddTxt, ImageView goodImg, TextView goodNum, LoveLogic.Callback callback) {
		this.postEntity = postEntity;
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImg, goodNum, callback);
	}
	
	public LoveClickListener(Activity activity, PostItemBaseEntity postEntity, TextView goodAddTxt, ImageView goodImg, TextView goodNum, boolean isFromGms) {
		this.postEntity = postEntity;
		this.isFromGms = isFromGms;
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImg, goodNum);
	}
	
	@Override
	public void onClick(View v) {
		loveLogic.zanAction(postEntity, isFromGms);
	}

}
