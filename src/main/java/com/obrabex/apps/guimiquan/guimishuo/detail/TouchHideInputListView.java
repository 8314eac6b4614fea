/*
 * A ScrollListView that tells an optional listener to hide the input whenever the list intercepts
 * a touch event, without changing how the touch is handled. With no listener set, it behaves
 * exactly like its parent.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

public class TouchHideInputListView extends ScrollListView{

	private OnTouchHideInputListener listener;
	
	public TouchHideInputListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchHideInputListView(Context context, int scrollMode){
		super(context, scrollMode);
	}

	public TouchHideInputListView(Context context) {
		super(context);
	}

	public void setOnTouchHideInputListener(OnTouchHideInputListener listener){
		this.listener = listener;
	}
	
	/**
	 * This runs for events passing down through this view group, so one gesture can call
	 * toHideInput several times. The super result is returned unchanged, so scrolling and child
	 * clicks still work.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(listener != null){
			listener.toHideInput();
		}
        return super.onInterceptTouchEvent(ev);
    }
	
	public interface OnTouchHideInputListener{
		public void toHideInput();
	}
}
