/*
 * Draws a rounded track across the whole view, then over it a rounded bar whose width is
 * currentCount/maxCount of the view's width. Every setter stores its value and invalidates, so the
 * next onDraw uses the latest values.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with round ends: currentCount of maxCount (100 unless set) is filled in
 * the progress colour over a light track. setProgress(float) also serves as the "progress" property
 * of animations.
 */
public class CustomProgressBar extends View {

    private float maxCount = 100;
    private float currentCount;
    private int progressColor = Color.parseColor("#ff7aa7");
    private int trackColor = Color.parseColor("#eeeeee");
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setProgress(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using half the height as the corner radius makes both ends semicircles.
        float radius = getHeight() / 2f;
        paint.setColor(trackColor);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // With nothing to fill, only the track is drawn. A max of 0 also never reaches the
        // division below.
        if (maxCount <= 0 || currentCount <= 0) {
            return;
        }
        paint.setColor(progressColor);
        // The width is not capped. 50 of 100 on a 300 px view fills 150 px, while a count above
        // the max gives a bar wider than the view.
        rect.set(0, 0, getWidth() * currentCount / maxCount, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
