/*
 * Parses a system message's JSON into a URL, a text, a display message and a flag, with no way to
 * write it back. create returns null for empty input, unparseable JSON or a missing url, or when
 * text and show_msg are both empty.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkSystemData {
	
	private String _url;
	private String _textString;
	private String _msgString;
	private boolean _isShowWaterFall;
	
	public static TalkSystemData create(String extendData) {
		if(null == extendData || extendData.length() <= 0){
			return null;
		}
		TalkSystemData result = null;
		try{
			result = parseMsg(extendData);
		} catch(JSONException e){
			e.printStackTrace();
			result = null;
		}
		return result;
		
	}
	
	private TalkSystemData(String url, String textString, String msgString, boolean isShowWaterFall) {
		_url = url;
		_textString = textString;
		_msgString = msgString;
		_isShowWaterFall = isShowWaterFall;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public String getMsg() {
		// show_msg wins over text when it is non-empty, e.g. text "a" with show_msg "" returns
		// "a".
		if (null != _msgString && _msgString.length() > 0) {
			return _msgString;
		} else {
			return _textString;
		}
	}
	
	public boolean isShowWaterFall() {
		return _isShowWaterFall;
	}
	
	private static TalkSystemData parseMsg(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		String url = json.getString("url");
		String textString = json.optString("text", "");
		String msgString = json.optString("show_msg", "");
		int isShowWaterFall = json.optInt("show_flower", 0);
		
		// Only show_flower equal to 1 sets the flag, so 0, 2 or an absent key all give false.
		boolean tmpIsShowWaterFall = isShowWaterFall == 1 ? true : false;
		if(null == url || ((null == textString || textString.length() <= 0) && (null == msgString || msgString.length() <= 0))){
			return null;
		}
		return new TalkSystemData(url, textString, msgString, tmpIsShowWaterFall);
	}
}
