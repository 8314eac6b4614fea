/*
 * Represents a topic-group entry in a list and is built from JSON by parse. Topic id, title, owner
 * and deleted flag come from an optional nested "extra" object, while the TopicGroupEntity is
 * parsed from the whole object. Only the owner id and the group entity have setters.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupItemEntity extends BaseItemEntity {

	private String topicId;
	private String topicTitle;
	private String topicOwnerId;
	private boolean isTopicDeleted = false;
	private TopicGroupEntity topicGroupEntity;
	
	
	/**
	 * Leaves the topic fields and the group entity null and the deleted flag false.
	 */
	public TopicGroupItemEntity(String id) {
		super(id);
	}
		
	public TopicGroupItemEntity(String id,String topicId, String topicTitle,
			String topicOwnerId, boolean isTopicDeleted,
			TopicGroupEntity topicGroupEntity) {
		super(id);
		this.topicId = topicId;
		this.topicTitle = topicTitle;
		this.topicOwnerId = topicOwnerId;
		this.isTopicDeleted = isTopicDeleted;
		this.topicGroupEntity = topicGroupEntity;
	}
	
	public String getTopicId() {
		return topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public String getTopicOwnerId() {
		return topicOwnerId;
	}
	
	public void setTopicOwnerId(String topicOwnerId) {
		this.topicOwnerId = topicOwnerId;
	}

	public TopicGroupEntity getTopicGroupEntity() {
		return topicGroupEntity;
	}

	public boolean isTopicDeleted() {
		return isTopicDeleted;
	}
		
	public void setTopicGroupEntity(TopicGroupEntity topicGroupEntity) {
		this.topicGroupEntity = topicGroupEntity;
	}
	
	/**
	 * Keys map as follows: parentid to topicId, topic to topicTitle, topicOwner to topicOwnerId
	 * and deleted to isTopicDeleted. Without "extra" these stay null and false. If "extra" is
	 * present but not an object, getJSONObject throws a JSONException to the caller.
	 */
	public static BaseItemEntity parse(JSONObject jsonObj) throws JSONException{
		String tempId=JsonUtil.getString(jsonObj, "id");
		String topicId=null;
		String topicTitle=null;
		String topicOwnerId=null;
		boolean isTopicDeleted=false;
		if(jsonObj.has("extra")){
			JSONObject extraJsonObj=jsonObj.getJSONObject("extra");
			topicId=JsonUtil.getString(extraJsonObj, "parentid");
			topicTitle=JsonUtil.getString(extraJsonObj, "topic");				
			topicOwnerId=JsonUtil.getString(extraJsonObj, "topicOwner");
			isTopicDeleted=JsonUtil.getBoolean(extraJsonObj, "deleted");			
		}
		TopicGroupEntity tgp=TopicGroupEntity.parse(jsonObj);
		BaseItemEntity textItemEntity=new TopicGroupItemEntity(tempId, topicId, topicTitle, topicOwnerId, isTopicDeleted, tgp);
		return textItemEntity;
	}	
}
