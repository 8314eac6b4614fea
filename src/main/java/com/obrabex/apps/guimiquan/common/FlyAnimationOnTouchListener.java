/*
 * Hides or shows a view as the user drags a list: moving a finger up by at least FLY_SLOP pixels
 * flies the view out, and moving it down flies the view back in. isPullDown records the last
 * request so each direction fires once per change. onTouch always returns false, so the list still
 * scrolls.
 */
package com.obrabex.apps.guimiquan.common;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.obrabex.libs.common.util.SwitchLogger;

public class FlyAnimationOnTouchListener implements View.OnTouchListener {

	/**
	 * A move under 20 px from lastY leaves lastY unchanged, so slow drags add up until they pass
	 * this threshold.
	 */
	private static final int FLY_SLOP = 20;

	private FlyAnimationLogic flyAnimationLogic;

	private boolean isPullDown = true;

	private float lastY;

	private int activePointerId;

	public FlyAnimationOnTouchListener(View view, int offset, int duration) {
		flyAnimationLogic = new FlyAnimationLogic(view, offset, duration);
	}

	/**
	 * If the view is shown it is snapped to 0; if it was flown out, it is animated back in.
	 */
	public void reset() {
		if (isPullDown) {
			flyAnimationLogic.reset();
			lastY = 0;
		} else {
			isPullDown = true;
			flyAnimationLogic.flyIn();
			lastY = 0;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view instanceof AbsListView) {
			showAnimationByEvent((AbsListView) view, event);
		}

		return false;
	}

	private void showAnimationByEvent(AbsListView listView, MotionEvent event) {
		// Nothing is tracked while the list has no children or sits flush at its top or bottom.
		// ACTION_DOWN is skipped then too, so lastY can be stale.
		if (null == listView
				|| listView.getChildAt(0) == null
				|| (listView.getFirstVisiblePosition() == 0 && listView
						.getChildAt(0).getTop() == 0)
				|| (listView.getLastVisiblePosition() == listView.getAdapter()
						.getCount() - 1 && listView.getChildAt(
						listView.getChildCount() - 1).getBottom() == listView
						.getBottom())) {
			return;
		}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {
				lastY = event.getY();
				activePointerId = MotionEventCompat.getPointerId(event, 0);
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				// From lastY 300, a move to 270 differs by 30: the finger went up, so a shown view
				// flies out and lastY becomes 270.
				if(!(Math.abs(getY(event) - lastY) < FLY_SLOP)) {
				if (lastY < getY(event) && !isPullDown) {
					isPullDown = !isPullDown;
					flyAnimationLogic.flyIn();
				}
				if (lastY > getY(event) && isPullDown) {
					isPullDown = !isPullDown;
					flyAnimationLogic.flyOut();
				}
				lastY = getY(event);
				}
			}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
					activePointerId = 0;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN: {
				int index = MotionEventCompat.getActionIndex(event);
				
				activePointerId = MotionEventCompat.getPointerId(event, index);
            	lastY = getY(event);
			}
				break;
				
			case MotionEvent.ACTION_POINTER_UP: {
				int upIndex = MotionEventCompat.getActionIndex(event);
				int upId = MotionEventCompat.getPointerId(event, upIndex);
				SwitchLogger.d("FlyTouch", "index = " + upIndex + " id = " + upId);
				if (upId == activePointerId) {
					final int newPointerIndex = upIndex == 0 ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
				}
				lastY = getY(event);
			}
				break;
			}
	}

	private float getY(MotionEvent event) {
		float ret = 0;
		// If looking up the active pointer throws IllegalArgumentException, lastY is returned, so
		// the delta is 0 and the move is ignored.
		try {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
		 ret = MotionEventCompat.getY(event, pointerIndex);
		 } catch(IllegalArgumentException e) {
			 ret = lastY;
		 }

		return ret;
	}

}
