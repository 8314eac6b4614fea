/*
 * A clickable drawable placed by center point and size. calcBound keeps the bound Rect and the
 * drawable's own bounds in step. The constructor's geometry is remembered so that recover()
 * followed by parentScale() reapplies a scale from scratch instead of stacking scales. It also
 * forwards clicks to an optional listener and maps selection to drawable states.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 可点击的绘图元素
 */
public class DrawElement {
    /**
     * Returned by getBound without copying and changed in place by calcBound, so callers holding
     * it see later moves.
     */
    private Rect bound;
    private int centerX;
    private int centerY;
    private int width = -1;
    private int height = -1;
    private Drawable drawable;
    private boolean isSelected;

    //用于恢复原始位置和大小
    private int originalX;
    private int originalY;
    private int originalW;
    private int originalH;

    private OnClickListener onClickListener;

    public DrawElement(int centerX, int centerY, int width, int height, Drawable drawable) {
        bound = new Rect();

        this.centerX = centerX;
        this.centerY = centerY;
        this.drawable = drawable;
        // -1 means "use the drawable's size"; e.g. an intrinsic width of 48 makes width 48.
        if (width == -1) {
            this.width = drawable.getIntrinsicWidth();
        } else {
            this.width = width;
        }

        if (height == -1) {
            this.height = drawable.getIntrinsicHeight();
        } else {
            this.height = height;
        }

        calcBound(this.centerX, this.centerY);

        originalX = this.centerX;
        originalY = this.centerY;
        originalW = this.width;
        originalH = this.height;
    }

    /**
     * Halving uses integer division, so an odd width of 7 gives half 3 and a rect only 6 wide.
     */
    private void calcBound(int centerX, int centerY) {
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        bound.left = centerX - halfWidth;
        bound.top = centerY - halfHeight;
        bound.right = centerX + halfWidth;
        bound.bottom = centerY + halfHeight;
        // The drawable is drawn with these same bounds, so hit testing and painting share one
        // rectangle.
        drawable.setBounds(bound);
    }

    public Rect getBound() {
        return bound;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Only the center moves; width and height stay as they are. Example: center (100,50) with
     * scale 1.5 becomes (150,75). A second call scales again, so callers call recover() first.
     */
    public void parentScale(float scaleX, float scaleY) {
        centerX = (int) (centerX * scaleX);
        centerY = (int) (centerY * scaleY);
        calcBound(centerX, centerY);
    }

    public void recover() {
        centerX = originalX;
        centerY = originalY;
        width = originalW;
        height = originalH;
        calcBound(centerX, centerY);
    }

    public void performClick(View view, DrawElement drawElement) {
        if (onClickListener != null) {
            onClickListener.onClick(view, drawElement);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setState(int[] state) {
        drawable.setState(state);
    }

    /**
     * isSelected changes only here; setState alters the drawable's look without touching this
     * flag.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            drawable.setState(new int[] {android.R.attr.state_selected});
        } else {
            drawable.setState(new int[] {android.R.attr.state_empty});
        }

        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
