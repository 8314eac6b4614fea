/*
 * A text span whose drawable is loaded once from a resource id and resized on every measure to
 * match the current text size, aligned to the bottom of the line.
 */
package com.obrabex.libs.smile;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * An image in a line of text, drawn as high as the text around it.
 */
public class SmileImageSpan extends DynamicDrawableSpan {

	private Drawable _drawable;

	public SmileImageSpan(Context context, int resId) {
		super(ALIGN_BOTTOM);
		_drawable = context.getResources().getDrawable(resId, null);
	}

	@Override
	public Drawable getDrawable() {
		return _drawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// At 1.2 times the text size the image is square and a little taller than the glyphs: 20
		// px text gives a 24 px image. The bounds must be set before super.getSize, which measures
		// from them.
		int size = Math.round(paint.getTextSize() * 1.2f);
		_drawable.setBounds(0, 0, size, size);
		return super.getSize(paint, text, start, end, fm);
	}
}
