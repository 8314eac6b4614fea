/*
 * A ListView that measures the full height of all its rows, for use inside a scrolling parent.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollInsideListView extends ListView {

	public ScrollInsideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollInsideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollInsideListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits.
		int expendSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expendSpec);
	}
}
