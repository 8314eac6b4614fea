/*
 * A ScrollView that does not scroll on its own to reveal a child that gains focus, because the
 * focus scroll delta is always zero; all constructors pass straight through.
 */
package com.obrabex.apps.guimiquan.publish;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IgnoreFocusScrollView extends ScrollView {

    public IgnoreFocusScrollView(Context context) {
        super(context);
    }

    public IgnoreFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreFocusScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Do not scroll when a child gains focus
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    public boolean fullScroll(int direction) {
        // Delegates unchanged to ScrollView, so explicit jumps to the top or bottom still work;
        // only focus-driven scrolling is suppressed.
        return super.fullScroll(direction);
    }
}
