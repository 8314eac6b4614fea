/*
 * A serializable holder for a post's @-mentioned friends, the people who liked it and its reply
 * state entry. All three are set only through the public constructor.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;

import java.io.Serializable;
import java.util.List;

public class GmsDetailExtraEntity implements Serializable {
	/**
	 * A fixed ID keeps already-serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 被@的人列表
	 */
	private List<GmsAtFriendsEntity> atFriendsEntities = null;
	/**
	 * 赞过的人列表
	 */
	private List<ZanPeopleEntity> zanEntities = null;
	
	/**
	 * 回复状态条目
	 */
	private GmsStateEntity stateEntity = null;	
	
	/**
	 * Private, so outside code cannot build an instance with no data.
	 */
	private GmsDetailExtraEntity(){
		
	}
	
	public GmsDetailExtraEntity(List<GmsAtFriendsEntity> atFriendsEntities, List<ZanPeopleEntity> zanEntities, 
			GmsStateEntity stateEntity){
		this.atFriendsEntities = atFriendsEntities;
		this.zanEntities = zanEntities;
		this.stateEntity = stateEntity;
	}

	public List<ZanPeopleEntity> getZanEntities() {
		return zanEntities;
	}

	public GmsStateEntity getStateEntity() {
		return stateEntity;
	}
}
