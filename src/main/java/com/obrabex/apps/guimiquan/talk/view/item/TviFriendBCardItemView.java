/*
 * Holds one inflated chat row that shows a shared user card: avatar, level, profile fields and up
 * to two tag lines, beside the sender's avatar, send status and name. The constructor only looks
 * up views. reset, which the constructor does not call, loads the default images, fills the
 * profile fields with fixed placeholder text and hides both tag lines. Until reset runs, a fresh
 * row shows the layout's own values.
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

public class TviFriendBCardItemView {

	public View view;
	public ImageView iconView;
	public ImageView resendView;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	
	public ImageView userIconImg;
	public ImageView userLevelImg;
	public TextView userNameTxt;
	//年龄，星座，位置
	public TextView userAgeTxt;
	/**
	 * Found by the userXzTxt id, and userHometownTxt below by userHomeTxt, so search the layout
	 * under those ids.
	 */
	public TextView userConTxt;
	public TextView userLocationTxt;
	//出生日期，故乡，职业
	public TextView userBirthTxt;
	public TextView userHometownTxt;
	public TextView userJobTxt;
	//标签行1，标签1，标签2
	public LinearLayout userTagLine1Layout;
	public TextView _tag1Txt;
	public TextView _tag2Txt;
	//标签行2，标签3，标签4，标签5，标签6
	public LinearLayout userTagLine2Layout;
	public TextView _tag3Txt;
	public TextView _tag4Txt;
	public TextView _tag5Txt;
	public TextView _tag6Txt;
	
	public TviFriendBCardItemView(Context context, ViewGroup root){
		view = LayoutInflater.from(context).inflate(R.layout.talk_view_item_friend_bcard, root, false);
		init();
	}
	
	private void init(){
		iconView = (ImageView)view.findViewById(R.id.iconImg);
		resendView = (ImageView)view.findViewById(R.id.resendImg);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
		
		userIconImg = (ImageView)view.findViewById(R.id.userIconImg);
		userLevelImg = (ImageView)view.findViewById(R.id.userLevelImg);
		userNameTxt = (TextView)view.findViewById(R.id.userNameTxt);
		
		userAgeTxt = (TextView)view.findViewById(R.id.userAgeTxt);
		userConTxt = (TextView)view.findViewById(R.id.userXzTxt);
		userLocationTxt = (TextView)view.findViewById(R.id.userLocationTxt);
		
		userBirthTxt = (TextView)view.findViewById(R.id.userBirthTxt);
		userHometownTxt = (TextView)view.findViewById(R.id.userHomeTxt);
		userJobTxt = (TextView)view.findViewById(R.id.userJobTxt);
		
		userTagLine1Layout = (LinearLayout)view.findViewById(R.id.userTagLine1Layout);
		_tag1Txt = (TextView)view.findViewById(R.id._tag1Txt);
		_tag2Txt = (TextView)view.findViewById(R.id._tag2Txt);
		
		userTagLine2Layout = (LinearLayout)view.findViewById(R.id.userTagLine2Layout);
		_tag3Txt = (TextView)view.findViewById(R.id._tag3Txt);
		_tag4Txt = (TextView)view.findViewById(R.id._tag4Txt);
		_tag5Txt = (TextView)view.findViewById(R.id._tag5Txt);
		_tag6Txt = (TextView)view.findViewById(R.id._tag6Txt);
	}
	
	/**
	 * The tag TextViews are not cleared; only their lines are hidden, so a bind that shows a line
	 * must set every tag in it. userNameTxt is emptied, but userLevelImg keeps its last image.
	 */
	public void reset(){
		iconView.setImageResource(R.drawable.ic_my_default_head);
		userIconImg.setImageResource(R.drawable.common_def_talk_picture_bg);
		
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
		
		userNameTxt.setText("");
		userAgeTxt.setText("保密");
		userConTxt.setText("保密");
		userLocationTxt.setText("定位中...");
		
		userBirthTxt.setText("保密");
		userHometownTxt.setText("保密");
		userJobTxt.setText("保密");
		
		userTagLine1Layout.setVisibility(View.GONE);
		userTagLine2Layout.setVisibility(View.GONE);
	}
}
