/*
 * Holds the widgets of a business-card chat row inflated from item_talk_myself_bcard as public
 * fields. The row has an outer header (icon, resend image, sending bar, name) and a card with its
 * own icon, level image, name, age, con, location, birthday, hometown, job and six tag TextViews
 * in two tag layouts. The caller fills these fields, and reset puts them back to placeholders.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfBCardItemView {

	public View view;
	public ImageView iconView;
	public ImageView resendView;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	public ImageView userIconImg;
	public ImageView userLevelImg;
	public TextView userNameTxt;
    public TextView userAgeTxt;
	public TextView userConTxt;
	public TextView userLocationTxt;
	public TextView userBirthTxt;
	public TextView userHometownTxt;
	public TextView userJobTxt;
	public LinearLayout userTagLine1Layout;
	public LinearLayout userTagLine2Layout;
	public TextView _tag1Txt;
	public TextView _tag2Txt;
	public TextView _tag3Txt;
	public TextView _tag4Txt;
	public TextView _tag5Txt;
	public TextView _tag6Txt;

	public TviMyselfBCardItemView(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.item_talk_myself_bcard, parent, false);
		// Unlike the audio and gif holders, construction does not call reset, so widgets show
		// their layout defaults until reset runs.
		init();
	}

	private void init() {
		iconView = (ImageView) view.findViewById(R.id.talk_myself_bcard_icon_img);
		resendView = (ImageView) view.findViewById(R.id.talk_myself_bcard_resend_img);
		sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_bcard_sending_pgb);
        nameTxt = (SmileTextView)view.findViewById(R.id.talk_myself_bcard_name_text);
		userIconImg = (ImageView) view.findViewById(R.id.talk_bcard_icon_img);
		userLevelImg = (ImageView) view.findViewById(R.id.talk_bcard_level_img);
		userNameTxt = (TextView) view.findViewById(R.id.talk_bcard_name_txt);
        userAgeTxt = (TextView) view.findViewById(R.id.talk_bcard_age_txt);
		userConTxt = (TextView) view.findViewById(R.id.talk_bcard_con_txt);
		userLocationTxt = (TextView) view.findViewById(R.id.talk_bcard_location_txt);
		userBirthTxt = (TextView) view.findViewById(R.id.talk_bcard_birthday_txt);
		userHometownTxt = (TextView) view.findViewById(R.id.talk_bcard_hometown_txt);
		userJobTxt = (TextView) view.findViewById(R.id.talk_bcard_job_txt);
		userTagLine1Layout = (LinearLayout) view.findViewById(R.id.talk_bcard_taglayout1);
		userTagLine2Layout = (LinearLayout) view.findViewById(R.id.talk_bcard_taglayout2);
		_tag1Txt = (TextView)view.findViewById(R.id.talk_bcard_tag1_txt);
		_tag2Txt = (TextView)view.findViewById(R.id.talk_bcard_tag2_txt);
		_tag3Txt = (TextView)view.findViewById(R.id.talk_bcard_tag3_txt);
		_tag4Txt = (TextView)view.findViewById(R.id.talk_bcard_tag4_txt);
		_tag5Txt = (TextView)view.findViewById(R.id.talk_bcard_tag5_txt);
		_tag6Txt = (TextView)view.findViewById(R.id.talk_bcard_tag6_txt);
	}

	/**
	 * Text fields get the fixed "保密" placeholder, location gets "定位中...", the name is cleared, and
	 * both tag layouts are hidden.
	 */
	public void reset() {
		iconView.setImageResource(R.drawable.ic_default_head_min);
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
		// The card icon uses a different default drawable from the header icon set a few lines
		// above.
		userIconImg.setImageResource(R.drawable.mutual_friend_default_head);
		userNameTxt.setText("");
        userAgeTxt.setText("保密");
		userConTxt.setText("保密");
		userLocationTxt.setText("定位中...");
		userBirthTxt.setText("保密");
		userHometownTxt.setText("保密");
		userJobTxt.setText("保密");
		// Only the two tag layouts are hidden. _tag1Txt to _tag6Txt and userLevelImg are not
		// touched here.
		userTagLine1Layout.setVisibility(View.GONE);
		userTagLine2Layout.setVisibility(View.GONE);
	}
}
