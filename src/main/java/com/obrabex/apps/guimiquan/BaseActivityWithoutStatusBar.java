/*
 * Full-screen base activity with no title bar, tracking destruction the same way BaseActivity
 * does.
 */
package com.obrabex.apps.guimiquan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the full-screen screens (live video): no status bar, and like BaseActivity it tells
 * whether the screen is destroyed.
 */
public class BaseActivityWithoutStatusBar extends FragmentActivity {

	private boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set; doing it before
		// super.onCreate guarantees that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		isFinished = false;
	}

	public boolean isFinished() {
		return isFinished;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so callbacks during teardown already see true.
		isFinished = true;
		super.onDestroy();
	}
}
