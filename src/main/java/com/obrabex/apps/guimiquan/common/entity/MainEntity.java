/*
 * Base of the main-list item classes, holding the id they share; the fields are protected, with no
 * setters, so only the package and subclasses can set them.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * One item of the main lists: a post, a topic, a heart-hole article or a system item, by its id.
 */
public class MainEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;

	protected MainTopicEntity topicEntity;

	public String getId() {
		return id;
	}

	/** The topic of a topic item, null for the other kinds. */
	public MainTopicEntity getTopicEntity() {
		return topicEntity;
	}
}
