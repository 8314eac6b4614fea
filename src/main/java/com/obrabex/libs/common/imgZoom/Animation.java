package com.obrabex.libs.common.imgZoom;

/**
 * One step-by-step animation of a GestureImageView.
 */
public interface Animation {

	/**
	 * Moves the animation on by deltaTime ms.
	 * @return whether it goes on
	 */
	boolean update(GestureImageView view, long deltaTime);
}
