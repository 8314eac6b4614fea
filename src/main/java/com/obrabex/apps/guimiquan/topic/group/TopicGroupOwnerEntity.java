/*
 * Holds a group owner parsed from the master object of a group's JSON, and is Serializable like
 * TopicGroupEntity, which keeps it in a field. parse maps the server's keys onto fields and turns
 * the integer flag fields into booleans. Only id, name, avatar and status have getters.
 */
package com.obrabex.apps.guimiquan.topic.group;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupOwnerEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
    private String name;
    private String avatar;
    private int level;
    private int status;
    private boolean isBusiness;
    private boolean isSeller;
    private boolean isOnline;
    
    public TopicGroupOwnerEntity(String id, String name, String avatar,
			int level, int status, boolean isBusiness, boolean isSeller,
			boolean isOnline) {
		super();
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.level = level;
		this.status = status;
		this.isBusiness = isBusiness;
		this.isSeller = isSeller;
		this.isOnline = isOnline;
	}
    
    public String getId() {
    	return id;
    }
    
    public String getName() {
		return name;
	}
    
    public String getAvatar() {
		return avatar;
	}
    
    public int getStatus() {
		return status;
	}
    
    /**
     * Any missing key throws JSONException. The userid, username and usericon keys feed id, name
     * and avatar, and homeStatus feeds status.
     */
    public static TopicGroupOwnerEntity parse(JSONObject obj) throws JSONException {
        String id = obj.getString("userid");
        String userName = obj.getString("username");
        int level = obj.getInt("level");
        String avatar = obj.getString("usericon");
        int isBusiness = obj.getInt("isBusiness");
        int isSeller = obj.getInt("isSeller");
        int status = obj.getInt("homeStatus");
        int isOnline = obj.getInt("isOnline");
        // A flag is true only when its value is exactly 1, so 0, 2 or -1 all become false.
        return new TopicGroupOwnerEntity(id, userName, avatar, level, status, isBusiness == 1, isSeller == 1, isOnline == 1);
    }
}
