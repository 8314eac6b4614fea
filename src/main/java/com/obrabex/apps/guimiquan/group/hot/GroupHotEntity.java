/*
 * Holds one hot group's display data, fixed at construction; only the five-argument constructor is
 * public, and it rewrites the icon URL through GmqUrlUtil.getSizeUrl with size argument 2 before
 * storing it.
 */
package com.obrabex.apps.guimiquan.group.hot;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

public class GroupHotEntity {
	private String 				groupId 		= null;
	private String 				groupIcon		= null;
	private String 				groupName		= null;
	private String				groupMember		= null;
	private int							hotLevel		= 1;
	
	private GroupHotEntity() {
		
	}
	
	public GroupHotEntity(String groupId, String groupIcon, String groupName, String groupMember, int hotLevel) {
		this.groupId = groupId;
		this.groupIcon = GmqUrlUtil.getSizeUrl(groupIcon, 2);
		this.groupName = groupName;
		this.groupMember = groupMember;
		this.hotLevel = hotLevel;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Member text is stored as given and shown verbatim by the adapter.
	 */
	public String getGroupMember() {
		return groupMember;
	}

	public int getHotLevel() {
		return hotLevel;
	}
	
}
