/*
 * Adds no behavior to ScrollView; it offers the two constructors needed to build it in code and
 * from a layout file.
 */
package com.obrabex.apps.guimiquan.threads.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The main scroll view of the publish page, holding the text and the picture row.
 */
public class ThreadsIndexScrollview extends ScrollView {

    public ThreadsIndexScrollview(Context context) {
        super(context);
    }

    public ThreadsIndexScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
