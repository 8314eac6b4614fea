/*
 * Measures the pixel width a string takes at a given text size by summing the per-character widths
 * from a fresh TextPaint.
 */
package com.obrabex.apps.guimiquan.util;

import android.text.TextPaint;

public class GmqTextUtil {

    public static int getTextWidth(String text, float textSize) {

        // 逐字符测量宽度后累加
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        float[] widths = new float[text.length()];
        int widthCharCount = textPaint.getTextWidths(text.toCharArray(), 0, text.length(), widths);
        int width = 0;
        for (int i = 0; i < widthCharCount; ++i) {
            // Compound assignment truncates to int at each step, e.g. widths 3.6 and 3.6 give 6,
            // not 7.
            width += widths[i];
        }

        return width;
    }
}
