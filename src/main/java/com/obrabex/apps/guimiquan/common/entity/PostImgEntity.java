/*
 * Serializable description of one post image: link, derived thumbnail link, gif and long flags,
 * pixel size, a size value and attached stickers. The thumbnail link is computed once at
 * construction through GmqUrlUtil.getSizeUrl. It uses argument 1 for long images and 2 otherwise.
 * getImageType and getOneBitmapImagePath both compare width with height, so they depend on the
 * dimensions passed in.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostImgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String image;//图片链接
	private String image_small;//缩略图链接
	private boolean isGif;
	private boolean isLong;
	private int width;//图片宽度
	private int height;//图片高度
	private int imageSize = 0;
	private List<StickerEntity> stickerList;

	/**
	 * Short form for a bare link. Flags and sizes are false or zero, stickers is an empty list,
	 * and the thumbnail uses argument 2 as for a non-long image.
	 */
	public PostImgEntity(String image) {
		this.image = image;
		this.isGif = false;
		this.isLong = false;
		this.width = 0;
		this.height = 0;
		this.imageSize = 0;
		this.stickerList = new ArrayList<StickerEntity>();
		this.image_small = GmqUrlUtil.getSizeUrl(image, 2);
	}

	public PostImgEntity(String image, boolean isGif, boolean isLong, int width, int height, int imageSize, List<StickerEntity> stickerList) {
		this.image = image;
		this.isGif = isGif;
		this.isLong = isLong;
		this.width = width;
		this.height = height;
		this.imageSize = imageSize;
		this.stickerList = stickerList;
		setImageSmall(image);
	}

	/**
	 * Reads isLong, so the constructor must assign that field before calling this.
	 */
	private void setImageSmall(String image) {
		if(isLong) {
			this.image_small = GmqUrlUtil.getSizeUrl(image, 1);
		} else {
			this.image_small = GmqUrlUtil.getSizeUrl(image, 2);
		}
	}

	// 0: 普通, 1: gif, 2: 横向长图, 3: 竖向长图
	public int getImageType() {
		// Gif wins over long, so an image that is both reports 1. For long images, equal width and
		// height count as horizontal (2).
		if(isGif) {
			return 1;
		} else if(isLong) {
			if(width < height ) {
				return 3;
			} else {
				return 2;
			}
		}
		return 0;
	}

	public String getImage() {
		return image;
	}

	public String getImage_small() {
		return image_small;
	}

	public boolean isGif() {
		return isGif;
	}

	public boolean isLong() {
		return isLong;
	}

	public int getImageSize() {
		return imageSize;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public List<StickerEntity> getStickerList() {
		return stickerList;
	}

	public String getOneBitmapImagePath() {
		// Appends a fixed suffix chosen by long versus normal and by orientation. A non-long
		// 800x600 image gets "!horz.n.720", and a long 600x2000 one gets "!vert.l.720". Equal
		// sides take the horizontal suffix.
		String imageUrl = "";
		if(isLong) {
			if(width < height){
				imageUrl = image + "!vert.l.720";
			} else {
				imageUrl = image + "!horz.l.720";
			}
		} else {
			if(width < height){
				imageUrl = image + "!vert.n.720";
			} else {
				imageUrl = image + "!horz.n.720";
			}
		}
		return imageUrl;
	}

}
