/*
 * A SlidingPaneLayout whose sliding can be switched off with setCanSlide. When sliding is off,
 * both touch interception and touch handling return false.
 */
package com.obrabex.apps.guimiquan.common.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

public class ControlScrollSlidingPaneLayout extends SlidingPaneLayout {
	private boolean canSlide = true;
	private boolean hasInit = false;
	
	public ControlScrollSlidingPaneLayout(Context context) {
		super(context);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (canSlide) {
			// Interception goes to the parent only after a down event has been seen while sliding
			// was on, and nothing ever clears this flag afterwards.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hasInit = true;
			}
			if (hasInit && super.onInterceptTouchEvent(event)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	public boolean onTouchEvent(MotionEvent event)  {
		if(canSlide){
			return super.onTouchEvent(event);
		}else{
			return false;
		}
	}
	
	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}
	
	
	
}
