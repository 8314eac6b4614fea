/*
 * Holds an image path, its pixel size and a click listener for one wide image row. It has a single
 * constructor, so the listener is always passed in, possibly as null. createView yields
 * DetailHorizontalLongImgItemView, which sizes the row from width and height.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailHorizontalLongImgItemView;

import java.io.Serializable;

public class DetailHorizontalLongImgEntity implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;

	private String img;
	
	private int height;
	
	/**
	 * This is the divisor in the item view's height formula, so 0 makes render throw
	 * ArithmeticException.
	 */
	private int width;
	
	private View.OnClickListener clickListener;
	
	public DetailHorizontalLongImgEntity(int width, int height, String imgPath, View.OnClickListener clickListener){
		this.height = height;
		this.img = imgPath;
		this.width = width;
		this.clickListener = clickListener;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailHorizontalLongImgItemView(parent);
	}

	public int getHeight() {
		return height;
	}

	public String getImg() {
		return img;
	}

	public int getWidth() {
		return width;
	}
	
	public View.OnClickListener getClickListener(){
		return clickListener;
	}
	
}
