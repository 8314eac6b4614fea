/*
 * Value set once through the constructor and read through getters, with no setters; being
 * Serializable, it carries all three strings with it.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * A sticker put on a picture, with the gather (set) it belongs to.
 */
public class StickerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gatherId;
	private String id;
	private String name;

	public StickerEntity(String gatherId, String id, String name) {
		this.gatherId = gatherId;
		this.id = id;
		this.name = name;
	}

	public String getGatherId() {
		return gatherId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
