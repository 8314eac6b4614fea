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

/**
 * Holder for an outgoing GIF message row.
 */
public class TviMyselfGifItemView {
	
	public View view;
	public ImageView iconImg;
	public ImageView resendImg;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	public GifImageView gifView;

	public TviMyselfGifItemView(Context context, ViewGroup parent) {
		init(context, parent);
	}

	private void init(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.item_talk_myself_gif, parent, false);
		
		sendingBar = (ProgressBar) view.findViewById(2131230921);
		iconImg = (ImageView) view.findViewById(2131230918);
		resendImg = (ImageView) view.findViewById(2131230920);
		nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_gif_name_text);
		gifView = (GifImageView)view.findViewById(R.id.talk_myself_gifview);
		
		// Resets during construction, so a new row starts with no resend, progress or name shown.
		reset();
	}

	/**
	 * Leaves the GIF view's content untouched. The adapter must replace it.
	 */
	public void reset() {
		iconImg.setImageResource(R.drawable.ic_default_head_min);
		resendImg.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);	
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
}
