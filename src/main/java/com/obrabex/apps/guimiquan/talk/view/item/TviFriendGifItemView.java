/*
 * Holds one inflated chat row for a friend's animated GIF message. The constructor looks up the
 * avatar, send status, name and GifImageView, then calls reset.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

import pl.droidsonroids.gif.GifImageView;

public class TviFriendGifItemView {

	public View view;
	public ProgressBar sendingBar;
	public ImageView iconImg;
	public ImageView resendImg;
	public SmileTextView nameTxt;
	public GifImageView gifView;
	
	public TviFriendGifItemView(Context context, ViewGroup root){
		init(context, root);
	}
	
	private void init(Context context, ViewGroup root){
		view = LayoutInflater.from(context).inflate(R.layout.talk_view_item_friend_gif, root, false);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		iconImg = (ImageView)view.findViewById(R.id.iconImg);
		resendImg = (ImageView)view.findViewById(R.id.resendImg);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
		gifView = (GifImageView) view.findViewById(R.id.gift_view);
		reset();
	}
	
	/**
	 * Does not touch gifView, so the drawable from the previous bind stays until the caller sets a
	 * new one.
	 */
	public void reset(){
        iconImg.setImageResource(R.drawable.ic_my_default_head);
        resendImg.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
	}
}
