/*
 * Bean of one banner advert: it is filled through setters, read through getters, and can be stored
 * or passed whole as it is Serializable.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import java.io.Serializable;

/**
 * One advert of the background shop's banner ("pins"): its picture and the link it opens.
 */
public class BackgroundAdvertItemEntity implements Serializable {
	/**
	 * Fixed so serialized adverts stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String img;
	private String link;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
