/*
 * A Serializable carrier for a topic, a sticker, a source value and a default image, set only
 * through the constructor and read through getters. It is passed as an intent extra to
 * PublishEditActivity.
 */
package com.obrabex.apps.guimiquan.publish;

import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;

import java.io.Serializable;

/**
 * 用来传递其它附加值的实体
 */
public class PublishExtrasEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across builds of the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private PublishTopicSearchTopicEntity topicEntity;
	private PhotoStickerEntity photoStickerEntity;
	/**
	 * Passed unchanged into the article editor's extras by PublishEditActivity.
	 */
	private int from;
	private String defaultImg;

	public PublishExtrasEntity(PublishTopicSearchTopicEntity topicEntity, PhotoStickerEntity photoStickerEntity, int from, String defaultImg) {
		this.topicEntity = topicEntity;
		this.photoStickerEntity = photoStickerEntity;
		this.from = from;
		this.defaultImg = defaultImg;
	}

	public PublishTopicSearchTopicEntity getTopicEntity() {
		return topicEntity;
	}
	
	public PhotoStickerEntity getPhotoStickerEntity() {
		return photoStickerEntity;
	}

	public int getFrom() {
		return from;
	}

	public String getDefaultImg() {
		return defaultImg;
	}

}
