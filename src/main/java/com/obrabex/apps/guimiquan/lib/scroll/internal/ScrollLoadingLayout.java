/*
 * Abstract FrameLayout base that the head and foot loading indicators extend; it adds no behaviour
 * of its own.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class ScrollLoadingLayout extends FrameLayout {

    public ScrollLoadingLayout(Context context) {
        super(context);
    }

}
