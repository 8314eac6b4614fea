/*
 * Holds the widgets of a GIF chat row inflated from item_talk_myself_gif as public fields, and
 * resets the header widgets when it is created.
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

public class TviMyselfGifItemView {
	
	public View view;
	public ImageView iconImg;
	public ImageView resendImg;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	/**
	 * A view from the android-gif-drawable library that can play an animated GIF drawable.
	 */
	public GifImageView gifView;

	public TviMyselfGifItemView(Context context, ViewGroup parent) {
		init(context, parent);
	}

	private void init(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.item_talk_myself_gif, parent, false);
		
		sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_gif_sending_pgb);
		iconImg = (ImageView) view.findViewById(R.id.talk_myself_gif_icon_img);
		resendImg = (ImageView) view.findViewById(R.id.talk_myself_gif_resend_img);
		nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_gif_name_text);
		gifView = (GifImageView)view.findViewById(R.id.talk_myself_gifview);
		
		// Resetting at construction gives a new row the default head and hides the resend image,
		// sending bar and name.
		reset();
	}

	/**
	 * gifView is not touched, so its drawable from a previous bind stays until the caller replaces
	 * it.
	 */
	public void reset() {
		iconImg.setImageResource(R.drawable.ic_default_head_min);
		resendImg.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);	
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
}
