/*
 * Each draw paints three layers: a full-size rounded track, a rounded bar over the bottom progress
 * percent, and the text centered on both axes. The setters only store the value and invalidate.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The share of prayers one god got on the sign-in page: a vertical bar filled from the bottom to
 * progress (a percentage), with the god's word written over it.
 */
public class PrayProgressBar extends View {

    private float progress;
    private String text = "";
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public PrayProgressBar(Context context) {
        super(context);
        init();
    }

    public PrayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.parseColor("#e8f5e9"));
        barPaint.setColor(Color.parseColor("#66bb6a"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 sp converted to pixels for the display's density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The corner radius is half the width, so a bar taller than it is wide has round ends.
        float radius = getWidth() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The bar's top is at height times (100 - progress) / 100. With height 200 and progress
        // 30, the bar runs from y 140 to 200.
        rect.set(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent puts the middle of the glyphs on
        // the vertical center.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
