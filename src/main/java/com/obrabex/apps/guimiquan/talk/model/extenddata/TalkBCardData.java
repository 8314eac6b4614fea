/*
 * Models a card describing a user (title, share target, icon, age, birth, state, level, hometown,
 * location, job and labels) and converts it to and from a JSON string. A card is built either by
 * create with field values, which rejects a missing title, icon or share target, or by create with
 * JSON, which reads the same keys that parseDataToMsg writes. Both paths go through the private
 * constructor. getMsg serializes through the getters, so the clamping in getUserAge also applies
 * to the written age. Failures in either direction become null rather than exceptions.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkBCardData {
	private String _title;
	private String _shareUrl;
	private String _userIcon;
	private int _userAge;
	private String _userBirth;
	private String _userState;
	private int _userLevel;
	private String _userHometown;
	private String _userLocation;
	private String _userJob;
	private List<String> _userLabels;
	
	public static TalkBCardData create(String msg){
		TalkBCardData result = null;
		try{
			result = parseMsgToData(msg);
		} catch (JSONException e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static TalkBCardData create(String title, String shareUrl, String icon, int userAge, 
			String userBirth, String userState, int userLevel, String userHometown, 
			String userLocation, String userJob, List<String> userLabels) {
		TalkBCardData result = null;
		
		// These three are required. The optional strings below are replaced by empty strings, so
		// their getters never return null for a card built here.
		if(null == title || null == icon || null == shareUrl){
			return null;
		}
		if(null == userBirth){
			userBirth = "";
		}
		if(null == userState){
			userState = "";
		}
		if(null == userHometown){
			userHometown = "";
		}
		if(null == userLocation){
			userLocation = "";
		}
		if(null == userJob){
			userJob = "";
		}
		
		// userLabels is stored as passed, null included, and parseDataToMsg writes a null list as
		// an empty array.
		result = new TalkBCardData(title, shareUrl, icon, userAge, userBirth, userState, userLevel, userHometown, userLocation, userJob, userLabels);
		
		return result;
	}
	
	private TalkBCardData(String title, String shareUrl, String icon, int userAge, 
			String userBirth, String userState, int userLevel, String userHometown, 
			String userLocation, String userJob, List<String> userLabels) {
		_title = title;
		_shareUrl = shareUrl;
		_userIcon = icon;
		_userAge = userAge;
		_userBirth = userBirth;
		_userState = userState;
		_userLevel = userLevel;
		_userHometown = userHometown;
		_userLocation = userLocation;
		_userJob = userJob;
		_userLabels = userLabels;
	}
	
	public String getTitle(){
		return _title;
	}
	
	public String getUserIcon(){
		return _userIcon;
	}
	
	public int getUserAge(){
		// A negative age reads as 0, e.g. -5 gives 0, and getMsg writes that 0.
		return _userAge < 0 ? 0 : _userAge;
	}
	
	public String getUserBirth(){
		return _userBirth;
	}
	
	public String getUserState(){
		return _userState;
	}
	
	public int getUserLevel() {
		return _userLevel;
	}
	
	public String getUserHometown(){
		return _userHometown;
	}
	
	public String getKeyUserLocation() {
		return _userLocation;
	}
	
	public String getUserJob(){
		return _userJob;
	}
	
	public List<String> getLabels() {
		return _userLabels;
	}
	
	public String getMsg(){
		String result = null;
		try{
			result = parseDataToMsg(this);
		} catch (JSONException e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public String getShartTarget() {
		return _shareUrl;
	}
	
	private static TalkBCardData parseMsgToData(String msg) throws JSONException {
		
		JSONObject json = new JSONObject(msg);
		// share_title, share_target, user_icon and user_age are required and throw JSONException
		// when absent, which create turns into null. The remaining keys fall back to empty
		// strings, -1 for the level, or an empty label list.
		String title = json.getString("share_title");
		String shareUrl = json.getString("share_target");
		String userIcon = json.getString("user_icon");
		int userAge = json.getInt("user_age");
		String userBirth = json.optString("user_birth", "");
		String userState = json.optString("user_state", "");
		int userLevel = json.optInt("user_level", -1);
		String userHometown = json.optString("user_hometown", "");
		String userLocation = json.optString("user_location", "");
		String userJob = json.optString("user_job", "");
		JSONArray labelsJsonArray = json.optJSONArray("user_labels");
		// The parsed list is never null, even when user_labels is absent or empty.
		List<String> labels = new ArrayList<String>();
		if (null != labelsJsonArray && labelsJsonArray.length() > 0) {
			for(int i = 0; i < labelsJsonArray.length(); i++) {
				labels.add(labelsJsonArray.getString(i));
			}
		}
		
		return new TalkBCardData(title, shareUrl, userIcon, userAge, userBirth, userState, userLevel, userHometown, userLocation, userJob, labels);
		
	}
	
	private static String parseDataToMsg(TalkBCardData data) throws JSONException{
		JSONObject cardJson = new JSONObject();
		cardJson.put("share_title", data.getTitle());
		cardJson.put("user_icon", data.getUserIcon());
		cardJson.put("user_age", data.getUserAge());
		cardJson.put("share_target", data.getShartTarget());
		cardJson.put("user_birth", data.getUserBirth());
		cardJson.put("user_state", data.getUserState());
		// The level is written only when it is above 0, and a missing level parses as -1, so a
		// level of 0 reads back as -1.
		if (data.getUserLevel() > 0) {
			cardJson.put("user_level", data.getUserLevel());
		}
		cardJson.put("user_hometown", data.getUserHometown());
		cardJson.put("user_location", data.getKeyUserLocation());
		cardJson.put("user_job", data.getUserJob());
		List<String> labels = data.getLabels();
		JSONArray labelsArray = new JSONArray();
		if (null != labels && labels.size() > 0) {
			for (int i = 0; i < labels.size(); i ++) {
				labelsArray.put(labels.get(i));
			}
		}
		cardJson.put("user_labels", labelsArray);
		return cardJson.toString();
	}
}
