/*
 * Holds one push payload parsed from the server's JSON. The constructor always requires type, text
 * and time, and it requires title and ticker except for data-update pushes. It reads groupId,
 * groupNum or senderId only for the types that carry them, and a missing required key throws
 * JSONException. The optional version and channel strings become sets of values, and their getters
 * never return null.
 */
package com.obrabex.apps.guimiquan.push;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
	/**
	 * Values of the payload's type field; the codes are not contiguous, and BACK_LOC is 101.
	 */
	public static final int REPLY = 0;
	public static final int CHAT = 5;
	public static final int LOVE = 7;
	
	public static final int CALL = 11;
	public static final int GROUP_CHAT = 12;
	public static final int GROUP_STATUS = 13;
	public static final int TOPIC_STATUS = 14;
	public static final int CHAT_STATUS = 9;

    public static final int RECOMMEND = 16;

    public static final int HOT_TOPIC = 17;
    
    public static final int BACK_LOC = 101;
    
    public static final int DATA_UPD = 18;
    
    public static final int VERSION = 3;
    
    public static final int HOT_POST = 4;
    
    public static final int GIRLS_REQ = 6;


	/**
	 * Defaults used by the no-argument constructor and for keys a given type does not carry; for
	 * example, groupId stays empty for a CHAT push.
	 */
	private int type = REPLY;
	private String title = "";
	private String text = "";
	private String ticker = "";
	private String link = "";
	private String groupId = "";
	private String senderId = "";
	private int groupNum = 0;
	private long msgTime = 0L;
	/**
	 * Null when the key is absent or empty; the getters replace null with an empty set.
	 */
	private HashSet<String> versionSet = null;
	private HashSet<String> channelSet = null;
	
	public PushMsg() {}
	
	public PushMsg(JSONObject jObj) throws JSONException {
		type = jObj.getInt("type");
		text = jObj.getString("text");
		msgTime = jObj.getLong("time");
		if (type != DATA_UPD) {
			title = jObj.getString("title");
			ticker = jObj.getString("ticker");
		}
		link = jObj.has("link") ? jObj.getString("link") : "";
		// CALL reads groupId but not groupNum; GROUP_CHAT reads both.
		if (type == CALL || type == GROUP_CHAT) {
			groupId = jObj.getString("groupId");
		}
		if (type == GROUP_CHAT) {
			groupNum = jObj.getInt("groupNum");
		}
		if (type == CHAT) {
			senderId = jObj.getString("senderId");
		}
		versionSet = parseSet(jObj, "version");
		channelSet = parseSet(jObj, "channel");
	}
	
	/**
	 * optString gives "" for a missing key, and that returns null. "3.1.0,3.2.0" gives the set
	 * {"3.1.0", "3.2.0"}. "," splits into an empty array because trailing empty strings are
	 * dropped, so it gives an empty set.
	 */
	private HashSet<String> parseSet(JSONObject jObj, String key) throws JSONException {
		String valueStr = jObj.optString(key);
		if(null == valueStr || "".equals(valueStr)) {
			return null;
		}
		
		HashSet<String> versionSet = new HashSet<String>();
		String[] values = valueStr.split(",");
		if(null == values || 0 >= values.length) {
			return versionSet;
		}
		
		for(String value : values) {
			versionSet.add(value);
		}
		
		return versionSet;
	}
	
	public int getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	public String getTicker() {
		return ticker;
	}
	
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	
	public String getLink() {
		return link;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getSenderId() {
		return senderId;
	}
	
	public int getGroupNum() {
		return groupNum;
	}
	
	public HashSet<String> getVersionSet() {
		if(null == versionSet) {
			versionSet = new HashSet<String>();
		}
		return versionSet;
	}
	
	public HashSet<String> getChannelSet() {
		if(null == channelSet) {
			channelSet = new HashSet<String>();
		}
		return channelSet;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	
	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public long getMsgTime() {
		return msgTime;
	}
	
}
