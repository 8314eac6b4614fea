/*
 * Holds one recently used sticker, which either points at a bundled drawable through nativeRes
 * (first constructor) or at an image url with an optional label (second constructor); id is set on
 * the base class and the empty constructor leaves every field at its default.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recent;

import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;

public class PhotoRecentStickerEntity extends PhotoStickerBaseEntity {
	private static final long serialVersionUID = 1L;
	public String name;
	public String url;
	public int nativeRes;
	public String label;
	
	public PhotoRecentStickerEntity(String id, int nativeRes, String name) {
		this.id = id;
		this.nativeRes = nativeRes;
		this.name = name;
	}

	public PhotoRecentStickerEntity(String id, String url, String name, String label) {
		this.id = id;
		this.url = url;
		this.name = name;
		this.label = label;
	}
	
	public PhotoRecentStickerEntity() {
		
	}

}
