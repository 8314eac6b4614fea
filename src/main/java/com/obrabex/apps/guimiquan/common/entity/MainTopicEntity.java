/*
 * Topic item with its own title, content and images next to the inherited id; every field but
 * msgNumber is private with only a getter.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.util.List;

/**
 * A topic in the main lists, with the count of its unread messages.
 */
public class MainTopicEntity extends MainEntity {

	private static final long serialVersionUID = 1L;

	/** Unread messages of the topic; cleared when it is opened. */
	public int msgNumber;

	private String tid;
	private String classId;
	private String topicTitle;
	private String content;
	private boolean hasAttachMent;
	private List<PostImgEntity> imgEntitys;

	public String getTid() {
		return tid;
	}

	public String getClassId() {
		return classId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public String getContent() {
		return content;
	}

	public boolean isHasAttachMent() {
		return hasAttachMent;
	}

	/**
	 * Returns the stored list itself, so a caller's change to it changes this topic.
	 */
	public List<PostImgEntity> getImgEntitys() {
		return imgEntitys;
	}
}
