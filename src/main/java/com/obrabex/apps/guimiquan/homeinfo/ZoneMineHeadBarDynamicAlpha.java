/*
 * Fades a title bar's background from transparent to the title color as a scroll offset moves from
 * min to max, keeping the RGB fixed and varying only the alpha.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.obrabex.apps.guimiquan.R;

public class ZoneMineHeadBarDynamicAlpha {
	private View titleLayout;
	private int min;
	private int max;
	private int bgColor;
	private int bgRed;
	private int bgGreen;
	private int bgBlue;
	
	public ZoneMineHeadBarDynamicAlpha(Activity activity,View titleLayout,int min,int max){
		this.titleLayout = titleLayout;
		this.min = min;
		this.max = max;
		// The color is split into RGB once, so each anim call only has to rebuild the alpha.
		bgColor = activity.getResources().getColor(R.color.title_bg_color);
		bgRed = Color.red(bgColor);
		bgGreen = Color.green(bgColor);
		bgBlue = Color.blue(bgColor);
		
	}
	
	public void anim(int scrollY){
		// Equal bounds would divide by zero, so the call is skipped; a missing view is skipped
		// too.
		if(max - min == 0 || titleLayout == null)
			return;
		int scrollDis = scrollY;
		if(scrollY > max){
			scrollDis = max ;
		}
		
		if(scrollDis < min){
			scrollDis = min;
		}
		
		// The range is clamped to min..max, and alpha is the offset from min divided by
		// max - min. With min=100 and max=300, scrollY 200 gives alpha 0.5.
		float alpha = (float)(scrollDis - min) / (float)(max - min);
		// The cast truncates, so alpha 0.5 gives 127.
		titleLayout.setBackgroundColor(Color.argb((int)(alpha * 255), bgRed, bgGreen, bgBlue));
	}
	
	/**
	 * Sets full opacity regardless of min and max.
	 */
	public void animToEnd(){
		if(titleLayout == null)
			return;
		titleLayout.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue));
	}
	
	
}
