/*
 * Callback that DrawElement.performClick invokes with the hosting view and the clicked element.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view;

import android.view.View;

public interface OnClickListener {
    void onClick(View view, DrawElement drawElement);
}
