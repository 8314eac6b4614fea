/*
 * Holds one topic group read from a server JSON object, together with its owner, tags and members.
 * It is Serializable, like the owner entity it holds. parse reads each field by its JSON key,
 * turns the server's remaining lifetime into an absolute deadline, and hands the nested objects to
 * the owner, tag and member parsers. After parsing, only the deadline, member count and member
 * list can be changed through setters.
 */
package com.obrabex.apps.guimiquan.topic.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

    private String id;
    private int status;
    private String cover;
    private String description;
    private long createTime;
    private long lastJoinTime;
    /**
     * Absolute expiry in epoch seconds rather than the remaining time the server sends, so compare
     * it with System.currentTimeMillis() / 1000.
     */
    private long deadline;
    private int memberCount;
    private TopicGroupOwnerEntity owner;

    private List<TopicGroupTagEntity> tagList;
    private List<TopicGroupMemberEntity> memberList;
    
    TopicGroupEntity(String id, int status, String cover,
			String description, long createTime, long lastJoinTime,
			long deadline, TopicGroupOwnerEntity owner, int memberCount, 
			List<TopicGroupTagEntity> tagList, List<TopicGroupMemberEntity> memberList) {
		super();
		this.id = id;
		this.status = status;
		this.cover = cover;
		this.description = description;
		this.createTime = createTime;
		this.lastJoinTime = lastJoinTime;
		this.deadline = deadline;
		this.memberCount = memberCount;
		this.owner = owner;
		this.memberCount = memberCount;
		this.tagList = tagList;
		this.memberList = memberList;
	}
    
    public void setDeadline(long deadline) {
		this.deadline = deadline;
	}
    
    public String getId() {
    	return id;
    }
    
    public String getCover() {
		return cover;
	}
    
    public String getDescription() {
		return description;
	}
    
    public long getCreateTime() {
		return createTime;
	}
    
    public long getLastJoinTime() {
		return lastJoinTime;
	}
    
    public long getDeadLine() {
    	return deadline;
    }
    
    public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
    
    public int getMemberCount() {
    	return memberCount;
    }
    
    public TopicGroupOwnerEntity getOwner() {
		return owner;
	}
    
    public void setMemberList(List<TopicGroupMemberEntity> memberList) {
		this.memberList = memberList;
	}
    
	public List<TopicGroupMemberEntity> getMemberList() {
		// Returns a new ArrayList copy, so callers can add or remove entries without changing this
		// entity; getTagList, by contrast, returns the stored list itself.
		return new ArrayList<TopicGroupMemberEntity>(memberList);
	}
	
	public List<TopicGroupTagEntity> getTagList() {
		return tagList;
	}
	
	/**
	 * Every key is read with a throwing getter, so a missing or mistyped field, including the
	 * label array, the master object and the member array, aborts the whole parse with
	 * JSONException.
	 */
	public static TopicGroupEntity parse(JSONObject obj) throws JSONException {
    	String id = obj.getString("id");
    	int status = obj.getInt("status");
    	String description = obj.getString("about");
    	String coverUrl = obj.getString("icon");
        long createTime = obj.getLong("timestamp");
        // server sends the remaining seconds; store an absolute deadline in seconds
        long expTime = System.currentTimeMillis() / 1000 + obj.getInt("leftTime");
        
        int joinTime = obj.getInt("lastJoinTimestamp");
        int memberCount = obj.getInt("memberCount");
    	
        List<TopicGroupTagEntity> tagList = TopicGroupTagEntity.parseList(obj.getJSONArray("label"));
        TopicGroupOwnerEntity owner = TopicGroupOwnerEntity.parse(obj.getJSONObject("master"));
        List<TopicGroupMemberEntity> memberList = TopicGroupMemberEntity.parseList(obj.getJSONArray("member"));
        // joinTime and expTime fill the lastJoinTime and deadline slots. With leftTime 3600 parsed
        // when the clock reads 1000000000 seconds, getDeadLine returns 1000003600.
        return new TopicGroupEntity(id, status, coverUrl, description, createTime, joinTime, expTime, owner, memberCount, tagList, memberList);
    }
}
