/*
 * Sizes and colours a GestureView reads in init, onMeasure and every draw; the view reads the
 * package-private fields directly.
 */
package com.obrabex.libs.gestureLock;

import android.content.Context;

/**
 * How a GestureView looks: its side length, the node pictures (plain circles when none), the
 * line, and the sizes of the grid, nodes and rings relative to the view.
 */
public class GestureViewConfig {

	/**
	 * Side of the square view in pixels.
	 */
	int sizePx;
	/**
	 * Drawable ids; 0 means none, and the view paints circles.
	 */
	int nodeNormalRes;
	int nodeSelectedRes;
	double lineWidthRatio = 0.05;
	int lineColor = 0xFF39B7FF;
	/** Part of the side the 3x3 grid spans. */
	double gridRatio = 0.8;
	/** Node diameter against a grid cell. */
	double nodeRatio = 0.7;
	/** Dot in a selected node against the node. */
	double dotRatio = 0.2;
	/** Ring stroke against the node. */
	double ringRatio = 0.05;

	/** A view sizeDp wide and high, showing the given node pictures. */
	public GestureViewConfig(Context context, int sizeDp, int nodeNormalRes, int nodeSelectedRes, int lineRes,
			int lineSelectedRes) {
		// dp to px by screen density, rounded: 100 dp at density 2.5 gives 250 px.
		this.sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
		this.nodeNormalRes = nodeNormalRes;
		this.nodeSelectedRes = nodeSelectedRes;
	}

	/** A view sizePx wide and high, drawing plain circles. */
	public GestureViewConfig(int sizePx) {
		this.sizePx = sizePx;
	}

	/** @param widthRatio line width against a node */
	public void setLine(double widthRatio, int color) {
		this.lineWidthRatio = widthRatio;
		this.lineColor = color;
	}

	/**
	 * Sets all four ratios together; none is range-checked.
	 */
	public void changeSize(double gridRatio, double nodeRatio, double dotRatio, double ringRatio) {
		this.gridRatio = gridRatio;
		this.nodeRatio = nodeRatio;
		this.dotRatio = dotRatio;
		this.ringRatio = ringRatio;
	}
}
