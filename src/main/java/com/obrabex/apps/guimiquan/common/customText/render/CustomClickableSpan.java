/*
 * Base for clickable spans that draw their text in one fixed colour.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {

    private int _color;
    
    public CustomClickableSpan(int color) {
        _color = color;
    }

    /**
     * Skips super, so only the colour is applied, with no default link colour or underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(_color);
    }
}
