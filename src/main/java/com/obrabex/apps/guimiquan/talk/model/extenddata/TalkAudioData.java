/*
 * Holds an audio message's path, its time and a played flag, and converts them to and from a JSON
 * string with the keys audio_url, audio_time and audio_play_ret. Instances come only from the two
 * static create methods, which return null instead of throwing on bad input. getMsg writes the
 * played flag, while getTalkMsg leaves it out, so text from getTalkMsg read back by create(String)
 * starts unplayed.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONObject;

public class TalkAudioData {
	private String _path;
	private long _time;
	/**
	 * 0 means unplayed. setPlayed stores 1, but a parsed message may carry any int, and getPlayed
	 * counts every value other than 0 as played.
	 */
	private int _playFlag = 0;
	
	private TalkAudioData(String path, long time){
		_path = path;
		_time = time;
	}
	
	private TalkAudioData(String msg) throws Exception{
		this.parseMsgToData(msg);
	}
	
	public static TalkAudioData create(String path, long time){
		TalkAudioData result = null;
		
		if(null != path && path.length() > 0){
			result = new TalkAudioData(path, time); 
		} else {
			result = null;
		}
		
		return result;
	}
	
	public static TalkAudioData create(String msg){
		TalkAudioData result = null;
		if(null == msg || msg.length() <= 0){
			return null;
		}
		// A missing audio_url or audio_time, or text that isn't JSON, throws inside the
		// constructor, and the catch turns this into null.
		try{ 
			result = new TalkAudioData(msg);
			
		} catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public void setPath(String path) {
		_path = path;
	}
	
	public String getPath() {
		return _path;
	}
	
	public void setPlayed() {
		_playFlag = 1;
	}
	
	public boolean getPlayed() {
		return _playFlag != 0;
	}

	public long getTime() {
		return _time;
	}
	
	public String getMsg(){
		String result = null;
		try{
			result = parseDataToMsg(_path, _time, _playFlag);
		} catch (Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	};
	
	public String getTalkMsg(){
		String result = null;
		try{
			result = parseDataToTalkMsg(_path, _time);
		} catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	private void parseMsgToData(String msg) throws Exception{
		JSONObject json = new JSONObject(msg);
		_path = json.getString("audio_url");
		_time = json.getLong("audio_time");
		_playFlag = json.optInt("audio_play_ret", 0);
	}
	
	private String parseDataToMsg(String path, long time, int playFlag) throws Exception{
		JSONObject json = new JSONObject();
		json.put("audio_url", path);
		json.put("audio_time", time);
		json.put("audio_play_ret", playFlag);
		return json.toString();
	}
	
	private String parseDataToTalkMsg(String path, long time) throws Exception{
		JSONObject json = new JSONObject();
		json.put("audio_url", path);
		json.put("audio_time", time);
		return json.toString();
	}
}
