package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics;

import android.graphics.PointF;

public class Wall {
	public float x;
	public float slope;

	public Wall(float x) {
		this.x = x;
		this.slope = 0f;
	}

	public boolean isTouched(PointF p, float tolerance) {
		return Math.abs(p.x - x) < tolerance;
	}
}
