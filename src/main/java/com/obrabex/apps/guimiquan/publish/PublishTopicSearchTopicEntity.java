/*
 * A Serializable topic record holding an id, an image, a title and a focusNum, created only
 * through its static factories. Only the id and the title can be read back.
 */
package com.obrabex.apps.guimiquan.publish;

import java.io.Serializable;

/**
 * 发布长文传过来的话题信息实体
 */
public class PublishTopicSearchTopicEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String img;
	private String title;
	private int focusNum;
	
	private PublishTopicSearchTopicEntity(String id, String img, String title, int focusNum) {
		this.id = id;
		this.img = img;
		this.title = title;
		this.focusNum = focusNum;
	}
	
	public static PublishTopicSearchTopicEntity createPublishTopicSearchTopicEntity(String id, String img, String title, int focusNum) {
		return new PublishTopicSearchTopicEntity(id, img, title, focusNum);
	}
	
	public static PublishTopicSearchTopicEntity createDefaultPublishTopicSearchTopicEntity() {
		// The default entity holds empty, non-null strings, so getId and getTitle return "" rather
		// than null when the article editor reads them.
		return PublishTopicSearchTopicEntity.createPublishTopicSearchTopicEntity(
				"", "", "", 0);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
}
