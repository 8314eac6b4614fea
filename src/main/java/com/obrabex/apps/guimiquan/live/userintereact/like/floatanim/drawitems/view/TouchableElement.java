package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view;

import android.graphics.Rect;
import android.view.View;

public class TouchableElement {

	private OnClickListener onClickListener;

	private int width = -1;
	private int height = -1;
	private Rect bound = new Rect();
	
	protected int centerX;
	protected int centerY;
	protected int[] state = {};

	public void init(int centerX, int centerY, int width, int height) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		calcBound(this.centerX, this.centerY);
	}

	private void calcBound(int centerX, int centerY){
		int halfWidth = this.width/2;
		int halfHeight = this.height/2;
		this.bound.left = centerX - halfWidth;
		this.bound.top = centerY - halfHeight;
		this.bound.right = centerX + halfWidth;
		this.bound.bottom = centerY + halfHeight;
	}

	public Rect getBound() {
		return this.bound;
	}

	public void performClick(View view, TouchableElement element){
		if (onClickListener != null){
			onClickListener.onClick(view, element);
		}
	}

	public void setOnClickListener(OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	public void setState(int[] state){
		this.state = state;
	}
}
