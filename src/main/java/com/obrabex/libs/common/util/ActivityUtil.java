/*
 * Static helpers around an activity or context. They hide the soft keyboard, read the app's
 * version name and manifest meta-data, and check the running-task list to see whether the app is
 * in front or has any task at all.
 */
package com.obrabex.libs.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ActivityUtil {

	/** Hides the soft keyboard shown for the activity's focused view. */
	public static void hideInputPanel(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used instead; it belongs to
			// the same window, so the keyboard can still be hidden.
			view = activity.getWindow().getDecorView();
		}
		hideInputPanel(activity, view);
	}

	public static void hideInputPanel(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Flags 0 hides the keyboard however it was shown.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** versionName of the app's package, "" when it can't be read. */
	public static String getCurrentVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Value of a meta-data entry of the application, null when absent. */
	public static Object getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether one of the app's tasks has its activity on top of the screen. */
	public static boolean isAppRunningTop(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = runningTasks(context);
		// The running-task list is ordered most recent first, so index 0 is the task in front.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	/** Whether the app has a task with activities, in front or behind. */
	public static boolean isAppRunning(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = runningTasks(context);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			// baseActivity is the task's root, so a task started by this app counts even when
			// another app's activity sits on top of it.
			if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private static List<ActivityManager.RunningTaskInfo> runningTasks(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 tasks are requested. isAppRunning looks at all of them, isAppRunningTop only
		// at the first.
		return am == null ? null : am.getRunningTasks(100);
	}
}
