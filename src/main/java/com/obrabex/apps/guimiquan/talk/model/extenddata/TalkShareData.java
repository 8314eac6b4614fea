/*
 * Holds a shared link's URL, icon, title and message and converts them to and from JSON with the
 * keys share_url, share_icon, share_title and share_msg. The field-based factories reject null
 * values. create from JSON requires every key but share_title, which defaults to empty.
 * getMsgString always writes all four keys.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkShareData {
	private String _shareIcon;
	private String _shareMsg;
	private String _shareUrl;
	private String _shareTitle;
	
	/**
	 * Only JSONException is caught, so a missing required key or malformed text gives null.
	 */
	public static TalkShareData create(String jsonString) {
		TalkShareData result = null; 
		try{
			result = new TalkShareData(jsonString);
		} catch(JSONException e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static TalkShareData create(String shareUrl, String shareIcon, String shareTitle, String shareMsg) {
		TalkShareData result = null;
		if(null == shareUrl || null == shareIcon ||
				null == shareMsg || null == shareTitle){
			return null;
		}
		result = new TalkShareData(shareUrl, shareIcon, shareTitle, shareMsg);
		return result;
	}

	/** A share without a title, e.g. goods or a shop: the description is the message. */
	public static TalkShareData create(String shareUrl, String shareIcon, String shareMsg) {
		// The empty title is written as share_title and reads back as empty, matching the default
		// for a missing title.
		return create(shareUrl, shareIcon, "", shareMsg);
	}
	
	public String getShareIcon(){
		return _shareIcon;
	}
	
	public String getShareMsg(){
		return _shareMsg;
	}
	
	public String getShareUrl(){
		return _shareUrl;
	}
	
	public String getShareTitle(){
		return _shareTitle;
	}
	
	public String getMsgString(){
		try{
			return parseDataToMsg();
		} catch(JSONException e){
			e.printStackTrace();
			return null;
		}
	}
	
	private TalkShareData(String shareUrl, String shareIcon, String shareTitle, String shareMsg) {
		_shareUrl = shareUrl;
		_shareIcon = shareIcon;
		_shareTitle = shareTitle;
		_shareMsg = shareMsg;
	}
	
	private TalkShareData(String jsonString) throws JSONException{
		parseMsgToData(jsonString);
	}
	
	private void parseMsgToData(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		_shareIcon = json.getString("share_icon");
		_shareMsg = json.getString("share_msg");
		_shareUrl = json.getString("share_url");
		_shareTitle = json.optString("share_title", "");
	}
	
	private String parseDataToMsg() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("share_icon", _shareIcon);
		json.put("share_msg", _shareMsg);
		json.put("share_url", _shareUrl);
		// This is written even when empty, and parsing treats an absent title and an empty title
		// the same.
		json.put("share_title", _shareTitle);
		
		return json.toString();
	}
}
