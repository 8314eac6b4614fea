/*
 * Serializable holder for a group's id, name, member count, icon URL and owner id. Values come
 * from the full constructor, the protected bulk setter or the individual setters, and are read
 * back through plain getters.
 */
package com.obrabex.apps.guimiquan.group;

import java.io.Serializable;

public class GroupBaseEntity implements Serializable{
	/**
	 * A fixed version id keeps serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String _groupId;//群组ID
	private String _groupName;//群组名称
	private int	   _memberNum;//群组成员数
	private String _iconUrl;//群头像地址
	private String _ownerId;//群ownerID
	
	public GroupBaseEntity(){};
	
	public GroupBaseEntity(String groupId,String groupName,int memberNum,String iconUrl,String ownerId){
		_groupId = groupId;
		_groupName = groupName;
		_memberNum = memberNum;
		_iconUrl = iconUrl;
		_ownerId = ownerId;
	}
	
	/**
	 * Overwrites all five fields in one call; protected, so only subclasses and same-package code
	 * can use it.
	 */
	protected void setEntityData(String groupId,String groupName,int memberNum,String iconUrl,String ownerId){
		_groupId = groupId;
		_groupName = groupName;
		_memberNum = memberNum;
		_iconUrl = iconUrl;
		_ownerId = ownerId;
	}
	
	public String getGroupId(){
		return _groupId;
	}
	
	public String getGroupName(){
		return _groupName;
	}
	
	public int getMemberNum(){
		return _memberNum;
	}
	
	/**
	 * Returns the owner id written by setOwnerId, the constructor or setEntityData.
	 */
	public String getOwnId(){
		return _ownerId;
	}
	
	public String getIconUrl(){
		return _iconUrl;
	}

	public void setGroupId(String _groupId) {
		this._groupId = _groupId;
	}

	public void setGroupName(String _groupName) {
		this._groupName = _groupName;
	}

	public void setMemberNum(int _memberNum) {
		this._memberNum = _memberNum;
	}

	public void setIconUrl(String _iconUrl) {
		this._iconUrl = _iconUrl;
	}

	public void setOwnerId(String _ownerId) {
		this._ownerId = _ownerId;
	}

	
}
