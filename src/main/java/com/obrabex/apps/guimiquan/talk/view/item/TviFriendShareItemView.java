/*
 * Holds one inflated chat row for a friend's shared content: a picture, a title and a description
 * next to the usual avatar, send status and name. The constructor finds the views but does not
 * call reset.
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
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendShareItemView {

	public View view;
	public ProgressBar sendingBar;
	public ImageView iconView;
	public ImageView resendView;
	
	public ImageView picImg;
	public CustomTextView msgTxt;
	public SmileTextView nameTxt;
	public TextView titleTxt;
	
	public TviFriendShareItemView(Context context, ViewGroup root){
		view = LayoutInflater.from(context).inflate(R.layout.talk_view_item_friend_share, root, false);
		init();
	}
	
	private void init(){
		iconView = (ImageView)view.findViewById(R.id.iconImg);
		resendView = (ImageView)view.findViewById(R.id.resendImg);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		picImg = (ImageView)view.findViewById(R.id.imageViewSharePic);
		msgTxt = (CustomTextView)view.findViewById(R.id.textViewShareDesc);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
		titleTxt = (TextView)view.findViewById(R.id.textViewShareName);
	}
	
	/**
	 * Empties the title, description and name and hides the name, so a row reused for another
	 * message shows none of the previous card's text.
	 */
	public void reset(){
		iconView.setImageResource(R.drawable.ic_my_default_head);
		picImg.setImageResource(R.drawable.common_def_talk_picture_bg);
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		msgTxt.setText("");
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
		titleTxt.setText("");
	}
}
