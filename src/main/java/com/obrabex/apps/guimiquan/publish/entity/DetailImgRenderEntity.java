/*
 * Describes one still image row: a path or URL, the pixel width and height, and an optional click
 * listener. createView returns DetailImgItemView, whose render scales the row to the screen width
 * using width and height and loads img from disk or network.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailImgItemView;

import java.io.Serializable;

public class DetailImgRenderEntity  implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;

	private String img;
	
	private int height;
	
	/**
	 * This is the divisor in DetailImgItemView's height formula, so it must be non-zero.
	 */
	private int width;
	
	private View.OnClickListener imgClickListener;
	
	/**
	 * Without a listener, imgClickListener stays null and the rendered row receives null as its
	 * click listener.
	 */
	public DetailImgRenderEntity(int width, int height, String imgPath){
		this.height = height;
		this.img = imgPath;
		this.width = width;
	}

	public DetailImgRenderEntity(int width, int height, String imgPath, View.OnClickListener imgClickListener){
		this(width, height, imgPath);
		this.imgClickListener = imgClickListener;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailImgItemView(parent);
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

	public View.OnClickListener getImgClickListener() {
		return imgClickListener;
	}
	
}
