/*
 * Base activity for the app's screens. Every setContentView overload recolours the status bar
 * right after the content is set. An isFinished flag lets late callbacks tell whether the screen
 * was already destroyed. A static helper opens the gesture check screen when one is due.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;

/**
 * Base of the app's screens: colours the status bar whenever a content view is set (subclasses
 * override setStatusBarColor for their own colour or none) and tells whether the screen is
 * destroyed, for callbacks that arrive late.
 */
public class BaseActivity extends FragmentActivity {

	private boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on create so a recreated instance never reports finished.
		isFinished = false;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The colour is applied after the content exists, so subclasses overriding
		// setStatusBarColor can rely on their views being inflated.
		setStatusBarColor();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setStatusBarColor();
	}

	protected void setStatusBarColor() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.app_primary_color));
	}

	/** Asks for the gesture password when a check is due and the gesture lock is on (as MainActivity does). */
	public static void showGuestureDialog(Activity activity) {
		if (GuestureCreateActivity.isNeedShowCheck(activity)) {
			// The pending check is marked as shown before the guards below. A check is consumed
			// even when the gesture screen is already running or the lock is off.
			GuestureCreateActivity.hasShowedCheck(activity);
			// isRunning keeps a second gesture screen from opening over one already up.
			if (!GuestureCreateActivity.isRunning && GuestureCreateActivity.isOpenGuesture(activity)) {
				Intent intent = new Intent(activity, GuestureCreateActivity.class);
				intent.putExtra("type", 4);
				activity.startActivity(intent);
			}
		}
	}

	/** True once the screen is destroyed. */
	public boolean isFinished() {
		return isFinished;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so callbacks fired during destruction already see the screen
		// as finished.
		isFinished = true;
		super.onDestroy();
	}
}
