/*
 * Describes a tall image row for DetailLongImgItemView: a path or URL, the pixel size, a click
 * listener and the isImgRecycle flag. The flag decides whether render loads the image at once.
 * When it is false, the view waits until its LongImageView calls onPathNull.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailLongImgItemView;

import java.io.Serializable;

public class DetailLongImgRenderEntity implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;

	private String img;
	
	private int height;
	
	private int width;
	
	/**
	 * Read by DetailLongImgItemView.render; when true, every render calls setImagePath.
	 */
	private boolean isImgRecycle;
	
	private View.OnClickListener imgClickListener;
	
	public DetailLongImgRenderEntity(int width, int height, String imgPath, boolean isImgRecycle){
		this.height = height;
		this.img = imgPath;
		this.isImgRecycle = isImgRecycle;
		this.width = width;
	}
	
	/**
	 * Chains with isImgRecycle false, so entities built here load only through the onPathNull
	 * callback. The first constructor has no listener parameter, which leaves imgClickListener
	 * null.
	 */
	public DetailLongImgRenderEntity(int width, int height, String imgPath, View.OnClickListener imgClickListener){
		this(width, height, imgPath, false);
		this.imgClickListener = imgClickListener;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailLongImgItemView(parent);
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
	
	public boolean isImgRecycle(){
		return isImgRecycle;
	}

	public View.OnClickListener getImgClickListener() {
		return imgClickListener;
	}
	
}
