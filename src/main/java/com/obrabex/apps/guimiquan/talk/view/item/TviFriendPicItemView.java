/*
 * Holds one inflated chat row for a friend's picture, shown either as a still ImageView or as a
 * GifImageView. The constructor only finds the views. reset, which it does not call, restores the
 * defaults, and showGifView or showPicView chooses which of the two is visible.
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

public class TviFriendPicItemView {
	public View          view;
	public GifImageView    gifView;
	public ImageView      iconView;
	public ImageView      resendView;
	public ImageView      picView;
	public ProgressBar    sendingBar;
	public SmileTextView  nameTxt;
	
	private Context _context;
	
	public TviFriendPicItemView(Context context, ViewGroup root) {
		_context = context;
		init(root);
	}
	
	private void init(ViewGroup root) {
		view = LayoutInflater.from(_context).inflate(R.layout.talk_view_item_friend_pic, root, false);
		
		iconView = (ImageView)view.findViewById(R.id.iconImg);
		picView = (ImageView)view.findViewById(R.id.picImg);
		resendView = (ImageView)view.findViewById(R.id.resendImg);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
		gifView = (GifImageView) view.findViewById(R.id.gif_view);
	}
	
	/**
	 * Leaves the choice between GIF and picture as it was, so each bind should also call
	 * showGifView or showPicView.
	 */
	public void reset(){
		iconView.setImageResource(R.drawable.ic_my_default_head);		
		picView.setImageResource(R.drawable.common_def_talk_picture_bg);		
		resendView.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
	}
	
	public void showGifView(){
		gifView.setVisibility(View.VISIBLE);
		picView.setVisibility(View.GONE);
	}
	
	public void showPicView(){
		gifView.setVisibility(View.GONE);
		picView.setVisibility(View.VISIBLE);
	}
}
