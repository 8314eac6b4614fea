/*
 * Sets the status bar colour on Lollipop and later, and does nothing on earlier versions. setColor
 * darkens the colour first. setColorLollipopTransparent lets content run under the bar, and
 * getStatusBarHeight gives the inset that such content needs.
 */
package com.obrabex.apps.guimiquan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar (Lollipop and later draw its background themselves).
 */
public class StatusBarUtil {

	public static void setColor(Activity activity, int color) {
		setColor(activity, color, 0);
	}

	/** The colour darkened by alpha (0 the colour itself, 255 black). */
	public static void setColor(Activity activity, int color, int alpha) {
		setColorLollipop(activity, darken(color, alpha));
	}

	public static void setColorLollipop(Activity activity, int color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// Translucent status must be cleared and system bar background drawing turned on, or
		// setStatusBarColor shows no effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/** A see-through status bar with the content laid out beneath it. */
	public static void setColorLollipopTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the system defines no status_bar_height dimen.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	private static int darken(int color, int alpha) {
		// a is the share of each channel that is kept. For example, alpha 51 gives 0.8, so a red
		// of 200 becomes 200 * 0.8 + 0.5 = 160.5, truncated to 160.
		float a = 1 - alpha / 255f;
		int red = (int) (Color.red(color) * a + 0.5);
		int green = (int) (Color.green(color) * a + 0.5);
		int blue = (int) (Color.blue(color) * a + 0.5);
		// The result is always opaque; the input colour's own alpha is dropped.
		return Color.argb(255, red, green, blue);
	}
}
