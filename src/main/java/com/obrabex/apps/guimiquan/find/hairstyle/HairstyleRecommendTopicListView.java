/*
 * A ListView that measures tall enough to lay out all its rows, so its height grows with the data
 * instead of being fixed.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HairstyleRecommendTopicListView extends ListView {

    public HairstyleRecommendTopicListView(Context context) {
        super(context);
    }

    public HairstyleRecommendTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HairstyleRecommendTopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces only the height spec; the width spec passes through. A measure spec keeps its mode
     * in the top two bits, so Integer.MAX_VALUE >> 2 is the largest size that fits in the
     * remaining bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让列表展开显示全部条目，以便嵌在可滚动的布局中
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
