/*
 * Base for text models that build a styled SpannableStringBuilder for a given Context.
 */
package com.obrabex.apps.guimiquan.common.customText;

import android.content.Context;
import android.text.SpannableStringBuilder;

public abstract class AbsCustomText {
    
    abstract SpannableStringBuilder getCustomText(Context context);
    
}
