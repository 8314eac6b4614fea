/*
 * Wraps an inflated title bar view. The constructor looks up its back button, title text, left
 * text, left icon and right button by id once. The class then exposes the title text and right
 * button, and attaches click listeners to the left and right buttons.
 */
package com.obrabex.apps.guimiquan.common.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class TitleBarView {

	private final View titleLeftButton;
	private final ImageView leftIconImg;
	private final TextView leftTxt;
	private final TextView titleBtnRight;
	private final TextView titleTxtView;
	
	/**
	 * The passed view must contain these ids with the cast widget types; a missing id leaves its
	 * field null.
	 */
	public TitleBarView(View view) {
		this.titleLeftButton = view.findViewById(R.id.title_bar_layout_back_btn);
		this.titleTxtView = (TextView) view.findViewById(R.id.title_bar_layout_title_txt);
		this.leftTxt = (TextView) view.findViewById(R.id.title_bar_layout_txt);
		this.leftIconImg = (ImageView) view.findViewById(R.id.title_bar_layout_link);
		this.titleBtnRight = (TextView) view.findViewById(R.id.title_bar_layout_btn_right);
	}
	
	public TextView getTitleTxtView() {
		return titleTxtView;
	}
	
	public TextView getTitleBtnRight() {
		return titleBtnRight;
	}
	
	public void setOnLeftBtnClickListener(final OnClickListener onClickListener) {
		this.titleLeftButton.setOnClickListener(onClickListener);
	}
	
	public void setOnRightClickListener(final OnClickListener listener) {
		this.titleBtnRight.setOnClickListener(listener);
	}
}
