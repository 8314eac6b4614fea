/*
 * Builds a title-less Dialog around a caller-supplied view, centred in its window with a chosen
 * height and a dimmed screen behind it.
 */
package com.obrabex.libs.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogFactory {

	/**
	 * A dialog holding view in the middle of the screen.
	 * @param theme style of the dialog
	 * @param height window height (a size or WRAP_CONTENT / MATCH_PARENT)
	 * @param dimAmount how much the screen behind is dimmed, 0..1
	 * @param cancelable whether back and a touch outside close it
	 */
	public static Dialog createCenterDialog(Context context, View view, int theme, int height, float dimAmount, boolean cancelable) {
		Dialog dialog = new Dialog(context, theme);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.height = height;
		lp.dimAmount = dimAmount;
		window.setAttributes(lp);
		// The dimAmount set above only takes effect while FLAG_DIM_BEHIND is on.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}
}
