/*
 * A RelativeLayout that detects the soft keyboard from height changes during measuring and reports
 * them to a Callback. Once a callback is set, it remembers a reference height. Any smaller
 * measured height counts as a keyboard of the difference. A return to the reference height after a
 * show counts as a hide. Children are always measured at the reference height, so the content does
 * not shrink. Small, implausible differences are sent to the analytics counter.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class DetectKeyboardLayout extends RelativeLayout{
	public interface Callback{
		public void onKeyboardShow(int keyboardHeight);
		public void onKeyboardHide();
	}
	
	private boolean isKeyBoardShowing = false;
	/**
	 * Reference height of the layout with no keyboard. A value of 0 means it is not yet known.
	 */
	private int initHeight = 0;
	private int initHeightSpec = 0;
	private Properties prop;
	private SimpleDateFormat dateFormat;
	private Callback callback;
	
	public DetectKeyboardLayout(Context context) {
		super(context);
		init();
	}

	public DetectKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetectKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		prop = new Properties();
		dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
	}

	private int getInitHeight() {
		int h = getHeight();
		// getHeight reflects the last layout pass, so it is 0 before the first layout. A height
		// equal to the full screen is also treated as unknown. In both cases initHeight stays 0
		// and the next measure tries again.
		if (h == DeviceInfo.getScreenHeight(getContext())) {
			return 0;
		}
		return h;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no callback set, the layout measures normally and records no reference.
		if (callback == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (initHeight == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			initHeight = getInitHeight();
			initHeightSpec = View.MeasureSpec.makeMeasureSpec(initHeight, View.MeasureSpec.getMode(heightMeasureSpec));
			return;
		}
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		// A taller spec means the reference was too small, for example after the keyboard was
		// already open, so it is replaced by the taller size.
		if (initHeight < h) {
			initHeight = h;
			initHeightSpec = View.MeasureSpec.makeMeasureSpec(initHeight, View.MeasureSpec.getMode(heightMeasureSpec));
		}
		// For example, with a reference of 1800 and a spec of 1000, onKeyboardShow(800) is called.
		// This repeats on every measure while the height stays smaller.
		if (initHeight > h) {
			isKeyBoardShowing = true;
			int keyboardHeight = initHeight - h;
			callback.onKeyboardShow(keyboardHeight);
		}
		// A hide is reported only after a show, and only when the height is back to exactly the
		// reference.
		if (isKeyBoardShowing && initHeight == h) {
			isKeyBoardShowing = false;
			callback.onKeyboardHide();
		}
		
		reportErrorMtaIfNeed(h);
		
		// Measuring with the reference spec instead of the incoming one keeps the children at full
		// height while the keyboard is open.
		super.onMeasure(widthMeasureSpec, initHeightSpec);
	}

	/**
	 * Reports only shrinkages strictly between 0 and 80dp. For example, with 80dp equal to 240px,
	 * going from 1800 to 1750 is reported, while going from 1800 to 1500 is not.
	 */
	private void reportErrorMtaIfNeed(int currentHeight) {
		int minkeyboardHeight = GmqUtil.dp2px(getContext(), 80.0F);
		if (initHeight - currentHeight < minkeyboardHeight 
				&& initHeight - currentHeight > 0) {
			prop.put("info", "ih=" + initHeight + ":ch=" + currentHeight + ":sh=" + getStatusBarHeight() + ":mh=" + minkeyboardHeight + ":dm=" + DeviceInfo.getDeviceModel() + ":rv=" + DeviceInfo.getVersionRelease() + ":ts=" + dateFormat.format(new Date()));
			MtaNewCfg.count(getContext(), "v360_reply_higherror", prop);
		}
	}
	
	/**
	 * Uses the top of the visible window frame. When that is 0 it falls back to the system
	 * status_bar_height dimension, and it returns 0 if that resource is absent or the context is
	 * not an Activity.
	 */
	private int getStatusBarHeight(){
		if (!(getContext() instanceof Activity)) {
			return 0;
		}
		Activity activity = (Activity) getContext();
		Rect frame = new Rect();   
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
		int statusBarHeight = frame.top;   
		if (statusBarHeight == 0) {
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}
	
	/**
	 * Setting a callback turns detection on from the next measure pass onward.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	
}
