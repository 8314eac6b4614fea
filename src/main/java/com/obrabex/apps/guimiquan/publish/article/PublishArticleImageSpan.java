/*
 * An image span that lines the bitmap's bottom up with the font's descent instead of the baseline.
 * getSize raises the ascent so the line is tall enough for the image. draw shifts the canvas to
 * the same spot.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文章图片SPAN
 */
public class PublishArticleImageSpan extends ImageSpan {

    public PublishArticleImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

            // Example: a 150 px tall image with descent 8 gives ascent -142, so the image spans
            // from 142 above to 8 below the baseline; the width returned is the drawable's right
            // bound.
            fm.ascent = -(rect.bottom - fmPaint.descent);
            fm.descent = fmPaint.descent;

            fm.top = Math.min(fm.ascent, fmPaint.ascent);
            fm.bottom = fmPaint.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The top is y + descent - height, matching the ascent set in getSize, so the image's
        // bottom sits on the descent line.
        canvas.translate(x, (float)(y + fm.descent - b.getBounds().bottom));
        b.draw(canvas);
        canvas.restore();
    }
}
