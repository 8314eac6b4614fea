/*
 * Holds the widgets of a shared-content chat row inflated from item_talk_myself_share, with a
 * title, picture, CustomTextView message, header icon, resend and sending indicators, and name,
 * all public for the caller to fill.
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

public class TviMyselfShareItemView {

	public View view;
	public ImageView iconView;
	public ImageView resendView;
	public ProgressBar sendingBar;
	public TextView titleTxt;
	public ImageView picImg;
	public CustomTextView msgTxt;
	public SmileTextView nameTxt;

	public TviMyselfShareItemView(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.item_talk_myself_share, parent, false);
		// Construction does not call reset, so widgets show their layout defaults until reset is
		// called.
		init();
	}

	private void init() {
		iconView = (ImageView) view.findViewById(R.id.talk_myself_share_icon_img);
		resendView = (ImageView) view.findViewById(R.id.talk_myself_share_resend_img);
		sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_share_sending_pgb);
		titleTxt = (TextView) view.findViewById(R.id.talk_myself_share_title_txt);
		picImg = (ImageView) view.findViewById(R.id.talk_myself_share_pic_img);
		msgTxt = (CustomTextView) view.findViewById(R.id.talk_myself_share_msg_txt);
		nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_share_name_text);
	}

	/**
	 * The title, message and name are cleared, and the picture falls back to the default head
	 * drawable. iconView is left as it was, so the caller sets it on each bind.
	 */
	public void reset() {
		picImg.setImageResource(R.drawable.mutual_friend_default_head);
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		msgTxt.setText("");
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
		titleTxt.setText("");
	}
}
