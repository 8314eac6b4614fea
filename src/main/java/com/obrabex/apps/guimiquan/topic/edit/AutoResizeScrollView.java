/*
 * Compares each new height with the previous one in onSizeChanged and calls the registered
 * callback with the direction of the change; width changes alone call nothing.
 */
package com.obrabex.apps.guimiquan.topic.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells when the window resizes it: onFullScroll when it gets shorter (the
 * keyboard came up), onRecover when it gets its height back.
 */
public class AutoResizeScrollView extends ScrollView {

    public interface FullScrollCallback {
        public void onFullScroll();

        public void onRecover();
    }

    private FullScrollCallback fullScrollCallback;

    public AutoResizeScrollView(Context context) {
        super(context);
    }

    public AutoResizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullScrollCallback(FullScrollCallback callback) {
        this.fullScrollCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is not a resize; an unchanged height, as in a
        // width-only change, also calls nothing.
        if (fullScrollCallback == null || oldh == 0 || h == oldh) {
            return;
        }
        // Example: going from 1200 to 700 px calls onFullScroll, and going from 700 back to 1200
        // px calls onRecover.
        if (h < oldh) {
            fullScrollCallback.onFullScroll();
        } else {
            fullScrollCallback.onRecover();
        }
    }
}
