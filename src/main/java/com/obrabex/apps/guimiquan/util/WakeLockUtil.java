/*
 * Keeps the given activity's screen on by adding FLAG_KEEP_SCREEN_ON to its window, and clears
 * that flag again in wakeUnlock.
 */
package com.obrabex.apps.guimiquan.util;

import android.app.Activity;
import android.view.WindowManager;

public class WakeLockUtil {

	private Activity mActivity;

	public WakeLockUtil(Activity activity){
		mActivity = activity;
	}

	/**
	 * 设置持续亮屏
	 */
	public void wakeLock(){
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 取消持续亮屏
	 */
	public void wakeUnlock(){
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
