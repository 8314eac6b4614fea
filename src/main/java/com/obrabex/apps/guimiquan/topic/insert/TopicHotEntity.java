/*
 * Serializable pair of a hot topic's id and title, set once through the public constructor and
 * only read afterwards through the getters.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import java.io.Serializable;

public class TopicHotEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String topicId=null;
	private String topicTitle=null;
	
	private TopicHotEntity() {
		
	}
	
	public TopicHotEntity(String topicId,String topicTitle) {
		this.topicId=topicId;
		this.topicTitle=topicTitle;
	}
	
	public String getTopicId() {
		return topicId;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	
}
