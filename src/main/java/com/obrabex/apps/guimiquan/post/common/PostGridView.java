/*
 * A GridView that measures itself at the full height of all its rows instead of scrolling within a
 * bounded height.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 发贴图展示Gridview类
 *
 */
public class PostGridView extends GridView{
	
	public PostGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PostGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PostGridView(Context context) {
		super(context);
	}
	
	/**
	 * 高度按全部内容展开，不自行滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the size is shifted right by 2 to
		// fit. AT_MOST with this huge bound lets every row be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
