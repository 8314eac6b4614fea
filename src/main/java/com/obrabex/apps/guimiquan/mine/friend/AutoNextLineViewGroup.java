/*
 * Adds no behaviour of its own; both constructors pass straight to FlowLayout, one for creation in
 * code and one for inflation from XML with attributes.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Context;
import android.util.AttributeSet;

import com.obrabex.apps.guimiquan.view.FlowLayout;

/**
 * Holds the names of the friends picked for an @: they run left to right and wrap onto a new line
 * where the next one does not fit, as FlowLayout lays them out.
 */
public class AutoNextLineViewGroup extends FlowLayout {

    public AutoNextLineViewGroup(Context context) {
        super(context);
    }

    public AutoNextLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
