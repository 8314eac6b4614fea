/*
 * Holds the widgets of a picture chat row inflated from item_talk_myself_pic. picView and gifView
 * fill the same slot and are switched with showPicView and showGifView.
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

public class TviMyselfPicItemView {

	public View view;
	public ImageView iconView;
	public ImageView picView;
	public ImageView resendView;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	public GifImageView gifView;
	private Context _context;

	public TviMyselfPicItemView(Context context, ViewGroup parent) {
		_context = context;
		// Construction does not call reset, so widgets keep their layout defaults until reset
		// runs.
		init(parent);
	}

	private void init(ViewGroup parent) {
		view = LayoutInflater.from(_context).inflate(R.layout.item_talk_myself_pic, parent, false);
		
		iconView = (ImageView) view.findViewById(R.id.talk_myself_pic_icon_img);
		picView = (ImageView) view.findViewById(R.id.talk_myself_pic_img);
		resendView = (ImageView) view.findViewById(R.id.talk_myself_pic_resend_img);
		sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_pic_sending_pgb);
		nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_pic_name_text);
		gifView = (GifImageView)view.findViewById(R.id.talk_myself_pic_gifview);
	}

	/**
	 * picView gets a default drawable, but iconView and gifView are not reset and neither image
	 * view's visibility changes. Call showPicView or showGifView to pick the visible one.
	 */
	public void reset() {
		picView.setImageResource(R.drawable.mutual_friend_default_head);
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
	
	/**
	 * The two toggles always leave exactly one of gifView and picView visible, so a row switching
	 * between a GIF and a still image never shows both.
	 */
	public void showGifView(){
		gifView.setVisibility(View.VISIBLE);
		picView.setVisibility(View.GONE);
	}
	
	public void showPicView(){
		gifView.setVisibility(View.GONE);
		picView.setVisibility(View.VISIBLE);
	}
}
