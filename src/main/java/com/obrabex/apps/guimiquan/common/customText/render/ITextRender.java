/*
 * A step that edits or styles a TextEntity's builder and returns it; Serializable so renders
 * travel with serialized entities.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.io.Serializable;

public interface ITextRender extends Serializable{

    SpannableStringBuilder render(Context context, String sourceText, SpannableStringBuilder spannableStringBuilder);
    
}
