/*
 * The image is drawn into a box one count-th of the view's width, and where that box sits is left
 * to the image matrix. count comes from the XML attribute, or stays 2 in views built in code.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;

/**
 * The cursor under a row of count tabs (attribute count, 2 unless set): its image is drawn one tab
 * wide, and the screens move it under the current tab with setImageMatrix or an animation.
 */
public class SlidingCursorImageView extends ImageView {

    private int count = 2;

    public SlidingCursorImageView(Context context) {
        super(context);
        initSize();
    }

    public SlidingCursorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are read once at creation, and the TypedArray is recycled right
        // after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingCursorImageView);
        count = a.getInt(R.styleable.SlidingCursorImageView_count, 2);
        a.recycle();
        initSize();
    }

    public int getCount() {
        return count;
    }

    /**
     * Lets the image be placed by its matrix, with one tab's width.
     */
    public void initSize() {
        setScaleType(ScaleType.MATRIX);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The bounds are reset from the current width on every draw, so the cursor follows
            // size changes. A width of 720 with count 3 gives a 240 px cursor.
            drawable.setBounds(0, 0, getWidth() / count, getHeight());
        }
        super.onDraw(canvas);
    }
}
