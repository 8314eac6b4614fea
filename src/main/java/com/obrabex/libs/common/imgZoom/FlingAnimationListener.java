/*
 * Receives the x and y of each fling step, then one completion call.
 */
package com.obrabex.libs.common.imgZoom;

/**
 * Told of each step of a fling and of its end.
 */
public interface FlingAnimationListener {

	void onMove(float x, float y);

	void onComplete();
}
