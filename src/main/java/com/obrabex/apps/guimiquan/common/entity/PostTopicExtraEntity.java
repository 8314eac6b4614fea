/*
 * Holds a topic's counts, hot flag, title and image as public mutable fields; the constructor does
 * not set hotFollows, so it stays 0 until assigned.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostTopicExtraEntity implements Serializable {

	public int follows;
	public int focuses;
	public boolean isHot;
	public String topicTitle;
	public String img;
	public int hotFollows;
	
	public PostTopicExtraEntity(int follows, int focuses, boolean isHot, String topicTitle, String img){
		this.follows = follows;
		this.focuses = focuses;
		this.isHot = isHot;
		this.topicTitle = topicTitle;
		this.img = img;
	}
}
