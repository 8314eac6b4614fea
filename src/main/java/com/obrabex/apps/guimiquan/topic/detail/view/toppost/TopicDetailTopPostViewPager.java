/*
 * Measures each page with unlimited height, keeps the largest, and then lets ViewPager measure
 * itself with exactly that height.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.toppost;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of pinned posts in the topic head: it sits in a list header, so it takes the height
 * of its tallest page instead of filling the parent.
 */
public class TopicDetailTopPostViewPager extends ViewPager {

    public TopicDetailTopPostViewPager(Context context) {
        super(context);
    }

    public TopicDetailTopPostViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED lets each page report its natural height instead of being limited by the
            // parent.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no pages yet the height is 0, so the pager takes no space until pages are added and
        // it is measured again.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
