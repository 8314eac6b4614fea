/*
 * Image advert entry holding image, link, label and category. Its constructor and setters are
 * package-private, so only code in this package can build and fill it.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

public class AdvertImageItemEntity extends BaseItemEntity {
    private static final long serialVersionUID = 2L;

    private String img;
	private String link;
	private int label;
	/**
	 * Stored through setCategory, but this class offers no getter for it.
	 */
	private int category;

	AdvertImageItemEntity(String advertiseId) {
		super(advertiseId);
	}
	
	public String getImg() {
		return img;
	}

	void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	void setLink(String link) {
		this.link = link;
	}

	public int getLabel() {
		return label;
	}

	void setLabel(int label) {
		this.label = label;
	}

	void setCategory(int category) {
		this.category = category;
	}

}
