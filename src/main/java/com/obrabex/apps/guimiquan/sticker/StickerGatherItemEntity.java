/*
 * Holds one grid item as an immutable Serializable object: a post id, an author and the post's
 * image. The fragment uses postId for like and reply and the author and image for the viewer,
 * while the adapter uses only the image.
 */
package com.obrabex.apps.guimiquan.sticker;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.io.Serializable;

public class StickerGatherItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String postId;
	private String author;
	private PostImgEntity postImgEntity;
	
	public StickerGatherItemEntity(String postId, String author, PostImgEntity postImgEntity) {
		this.postId = postId;
		this.author = author;
		this.postImgEntity = postImgEntity;
	}

	public String getPostId() {
		return postId;
	}

	public String getAuthor() {
		return author;
	}

	public PostImgEntity getPostImgEntity() {
		return postImgEntity;
	}
	
}
