/*
 * Every touch event first sets the parent's disallow-intercept flag and then goes through the
 * normal HorizontalListView handling.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A HorizontalListView placed inside a vertically scrolling list: while the finger is on it, the
 * list around it does not take the touch, so sideways drags scroll this list.
 */
public class HorizontalInsideListView extends HorizontalListView {

    public HorizontalInsideListView(Context context) {
        super(context);
    }

    public HorizontalInsideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is true for down and move events and is cleared on up or cancel, so after the
        // finger lifts the parent may intercept again for its own vertical scrolls.
        if (getParent() != null) {
            int action = ev.getAction();
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
