/*
 * Holds a group broadcast's type, text, user id, announcement and remaining time, built either
 * from a type and text or parsed from JSON. getTalkMsg writes type, text, userid and announcement
 * back to JSON, leaving out any empty value and the remaining time.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupBroadcastData {
	
	private int _type;
	private String _content;
	private String _passiveId;
	private String _announcement;
	private long _leftTime;
	
	public static TalkGroupBroadcastData create(int type, String content) {
		return new TalkGroupBroadcastData(type, content);
	}
	
	/**
	 * Any exception while parsing, including a missing or non-int type, yields null.
	 */
	public static TalkGroupBroadcastData create(String jsonString) {
		TalkGroupBroadcastData result = null;
		try{ 
			result = new TalkGroupBroadcastData(jsonString);
		} catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public int getType(){
		return _type;
	}
	
	public String getContent(){
		return _content;
	}
	
	public void setContent(String content) {
		_content = content;
	}
	
	public String getPassiveId(){
		return _passiveId;
	}
	 
	public String getTalkMsg() {
		return parseDataToMsg();
	}
	
	public String getAnnouncement() {
		return _announcement;
	}
	
	public long getLeftTime() {
		return _leftTime;
	}
	

	/**
	 * passiveId and announcement stay null here, so getTalkMsg omits both.
	 */
	private TalkGroupBroadcastData(int type, String content) {
		_type = type;
		_content = content;
	}
	
	private TalkGroupBroadcastData(String jsonString) throws Exception{
		this.parseMsgToData(jsonString);
	}
	
	private void parseMsgToData(String msg) throws Exception{
		JSONObject json = new JSONObject(msg);
		_type = json.getInt("type");
		_content = json.optString("text", "");
		_passiveId = json.optString("userid", "");
		_announcement = json.optString("announcement", "");
		// optLong without a default gives 0 when leftTime is absent.
		_leftTime = json.optLong("leftTime");
	}
	
	private String parseDataToMsg(){
		JSONObject json = new JSONObject();		
		try{
			json.put("type", _type);
			if (null != _content && _content.length() > 0) {
				json.put("text", _content);
			}
			if(null != _passiveId && _passiveId.length() > 0){
				json.put("userid", _passiveId);
			}
			if(null != _announcement && _announcement.length() > 0){
				json.put("announcement", _announcement);
			}
		}catch (JSONException e){
			// On a JSONException, the object built so far is still returned as text.
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
