/*
 * Holds one inflated chat row for a friend's voice message together with the child views that a
 * caller fills in. reset, which the constructor calls, puts the avatar, send status and name back
 * to their defaults so the row can be reused.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendAudioItemView {

	public View view;
	public TextView timeTxt;
	public ProgressBar sendingBar;
	public ImageView iconImg;
	public ImageView resendImg;
	public View talkView;
	public ImageView soundImg;
	public ImageView playStateImg;
	public SmileTextView nameTxt;
	
	public TviFriendAudioItemView(Context context, ViewGroup root){
		init(context, root);
	}
	
	private void init(Context context, ViewGroup root){
		// The root only supplies layout params; because attachToRoot is false, the caller must add
		// the row itself.
		view = LayoutInflater.from(context).inflate(R.layout.talk_view_item_friend_audio, root, false);
		timeTxt = (TextView)view.findViewById(R.id.timeTxt);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		iconImg = (ImageView)view.findViewById(R.id.iconImg);
		resendImg = (ImageView)view.findViewById(R.id.resendImg);
		talkView = view.findViewById(R.id.talkView);
		soundImg = (ImageView)view.findViewById(R.id.soundImg);
		playStateImg = (ImageView)view.findViewById(R.id.playingStateImg);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
		
		reset();
	}
	
	/**
	 * Leaves timeTxt, soundImg, playStateImg and talkView untouched, so each bind must set them.
	 */
	public void reset(){
		iconImg.setImageResource(R.drawable.ic_my_default_head);
		resendImg.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
}
