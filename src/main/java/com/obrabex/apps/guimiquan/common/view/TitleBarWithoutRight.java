/*
 * Looks up the title text and back button of a title-with-back bar once in the constructor, and
 * exposes them through getters.
 */
package com.obrabex.apps.guimiquan.common.view;

import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class TitleBarWithoutRight {
	private final TextView titleTxt;
	private final View backBtn;
	
	public TitleBarWithoutRight(View view){
		titleTxt = (TextView)view.findViewById(R.id.title_bar_title_with_back_txt);
		backBtn = view.findViewById(R.id.title_bar_title_with_back_back_btn);
	}

	public TextView getTitleTxt() {
		return titleTxt;
	}

	public View getBackBtn() {
		return backBtn;
	}
	
}
