/*
 * A serializable record of one transfer notice. Its id serves both as the paging cursor and as the
 * key for accept or ignore requests. It also holds a type, the topic's title and id, the sending
 * author, and a mutable status.
 */
package com.obrabex.apps.guimiquan.topic.transfer;

import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;

import java.io.Serializable;

public class TopicTransferEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private String topicTitle;
	private String topicId;
	/**
	 * The constructor does not set it, so it is 0 until setStatus; the adapter reads 0 as pending,
	 * 1 as accepted and 2 as group deleted.
	 */
	private int status;
	private PostAuthorEntity authorEntity;
	
	public TopicTransferEntity(String id,int type,String topicTitle,String topicId,PostAuthorEntity authorEntity){
		this.id = id;
		this.type = type;
		this.topicTitle = topicTitle;
		this.topicId = topicId;
		this.authorEntity = authorEntity;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
	
	public PostAuthorEntity getAuthorEntity(){
		return authorEntity;
	}
	
	public String getTopicTitle(){
		return topicTitle;
	}
	
	public String getTopicId(){
		return topicId;
	}
	
	public int getType(){
		return type;
	}
	
	public String getId(){
		return id;
	}

}
