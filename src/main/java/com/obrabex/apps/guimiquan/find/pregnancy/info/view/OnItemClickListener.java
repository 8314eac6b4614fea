/*
 * Reports a tapped list item's view and its zero-based position.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view, int position);
}
