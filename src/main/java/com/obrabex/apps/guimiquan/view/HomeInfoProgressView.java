/*
 * Draws a progress ring that starts at twelve o'clock and sweeps clockwise by the given
 * percentage, with a filled small circle on the arc's end showing the percent text. setProgress
 * stores the value and requests a redraw, and the view measures to a fixed square whatever its
 * parent offers.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obrabex.apps.guimiquan.util.GmqUtil;

public class HomeInfoProgressView extends View {

    private float radiusSmall;
    private float radiusBig;
    private int arcWidth;
    private float progressTextSize;
    private int progress;
    private Paint paint;
    private Paint progressPaint;
    private Paint circlePaint;
    private RectF oval;

    public HomeInfoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        radiusSmall = GmqUtil.dp2px(getContext(), 10);
        radiusBig = GmqUtil.dp2px(getContext(), 129);
        progressTextSize = GmqUtil.dp2px(getContext(), 8);
        arcWidth = GmqUtil.dp2px(getContext(), 3);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#94dd92"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcWidth);

        // radiusBig is used as the ring's diameter; the box is inset by radiusSmall so the end
        // circle stays inside the view.
        oval = new RectF(radiusSmall, radiusSmall, radiusSmall + radiusBig, radiusSmall + radiusBig);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setTextSize(progressTextSize);
        progressPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#94dd92"));
        circlePaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // E.g. progress 25 gives 90 degrees; values are not clamped.
        float sweepAngle = 360.0f * progress / 100;

        canvas.drawArc(oval, -90, sweepAngle, false, paint);

        double rad = Math.PI * sweepAngle / 180;
        // Point on the ring at the sweep angle: the ring's centre, radiusSmall + radiusBig/2, plus
        // radiusBig/2 times sin for x and minus it times cos for y; at 90 degrees this is the
        // ring's right-hand middle.
        float posX = (float) (radiusBig + radiusBig * Math.sin(rad)) / 2 + radiusSmall;
        float posY = (float) (radiusBig - radiusBig * Math.cos(rad)) / 2 + radiusSmall;

        canvas.drawCircle(posX, posY, radiusSmall, circlePaint);
        // Dropping the baseline 3 dp roughly centres the 8 dp text in the circle.
        canvas.drawText(progress + "%", posX, posY + GmqUtil.dp2px(getContext(), 3), progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (2 * radiusSmall + radiusBig), (int) (2 * radiusSmall + radiusBig));
    }
}
