/*
 * Holds one moving point's position, speeds and accumulated angle. updatePosition advances them by
 * elapsed time, and reset reuses the same object for a new run.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics;

import android.graphics.PointF;

/**
 * A point that moves and turns at constant speeds: vx and vy in pixels and vRotate in degrees,
 * each per millisecond. collisionRadius is how near a wall it counts as touching.
 */
public class MovableObj {
	public PointF point;
	public float vx;
	public float vy;
	public float vRotate;
	public double rotateDegree;
	public float collisionRadius;

	public MovableObj(PointF point, float vx, float vy, float vRotate, float collisionRadius) {
		reset(point, vx, vy, vRotate, collisionRadius);
	}

	/** Starts over from point with the given speeds and an upright angle. */
	public void reset(PointF point, float vx, float vy, float vRotate, float collisionRadius) {
		this.point = point;
		this.vx = vx;
		this.vy = vy;
		this.vRotate = vRotate;
		this.collisionRadius = collisionRadius;
		this.rotateDegree = 0;
	}

	/** Moves and turns by the time passed since the last frame. */
	public void updatePosition(int millis) {
		point.x += vx * millis;
		point.y += vy * millis;
		rotateDegree += vRotate * millis;
	}
}
