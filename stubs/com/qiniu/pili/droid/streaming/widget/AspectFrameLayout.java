// Stand-in for PLDroid streaming's AspectFrameLayout (com.qiniu.pili.droid.streaming.widget): the
// camera preview's frame.
package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {
    public enum SHOW_MODE {
        FULL
    }

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is ignored here; the PLDroid widget uses it to choose how the camera preview fills
     * the frame.
     */
    public void setShowMode(SHOW_MODE mode) {
    }
}
