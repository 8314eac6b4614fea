/*
 * Wraps a single gif string and converts it to and from a JSON object with the one key gif. Both
 * factories return null for null or empty input. createFromJson also returns null when the text
 * isn't JSON or lacks the gif key, and getMsg returns null if writing fails.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONObject;

public class TalkGifData {
	
	private String _gif;
	
	public static TalkGifData createFromJson(String jsonString){
		TalkGifData result = null;
		if(null == jsonString || jsonString.length() <= 0){
			return null;
		}
		
		try{
			String tmpGif = parseMsgToData(jsonString);
			result = new TalkGifData(tmpGif);
		} catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static TalkGifData createFromGif(String gif){
		if(null == gif || gif.length() <= 0){
			return null;
		}
		
		return new TalkGifData(gif);
	}
	
	public String getGif(){
		return _gif;
	}
	
	public String getMsg(){
		String result = null;
		try{ 
			result = parseDataToMsg(_gif);
		} catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	private TalkGifData(String gif){
		_gif = gif;
	}
	
	private static String parseMsgToData(String jsonString) throws Exception{
		JSONObject json = new JSONObject(jsonString);
		
		String gif = json.getString("gif");
		
		return gif;
	}
	
	private String parseDataToMsg(String gif) throws Exception{
		JSONObject json = new JSONObject();
		json.put("gif", gif);
		
		return json.toString();
	}
}
