/*
 * Carries one GIF row's source path, its pixel width and height, and an optional click listener.
 * createView pairs it with DetailGifItemView, which scales the row height from width and height
 * and loads img.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailGifItemView;

import java.io.Serializable;

public class DetailGifRenderEntity  implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;
	
	private String img;
	
	private int height;
	
	/**
	 * DetailGifItemView.render divides by this value, so a width of 0 throws ArithmeticException
	 * there.
	 */
	private int width;
	
	private View.OnClickListener imgClickListener;
	
	/**
	 * imgClickListener stays null, and render then passes null to the row's setOnClickListener.
	 */
	public DetailGifRenderEntity(int width, int height, String imgPath){
		this.height = height;
		this.img = imgPath;
		this.width = width;
	}

	public DetailGifRenderEntity(int width, int height, String imgPath, View.OnClickListener imgClickListener){
		this(width, height, imgPath);
		this.imgClickListener = imgClickListener;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailGifItemView(parent);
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
