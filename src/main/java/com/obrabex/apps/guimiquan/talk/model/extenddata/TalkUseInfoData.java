/*
 * Parses a JSON notice about a user into its type, text and user id, plus a nested cardInfo
 * object's name, icon, age, birth, hometown and homeStatus. Every key, nested ones included, is
 * required: if any one is missing or can't be read as its type, createFromJson returns null. The
 * public constructor takes the values directly without checks, and nothing here writes the data
 * back to JSON.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkUseInfoData {

	private int type;
	private String title;
	private String userId;
	
	private String name;
	private String icon;
	private int age;
	private String birth;
	private String hometown;
	private int status;

	public static TalkUseInfoData createFromJson(String jsonString) {
		TalkUseInfoData result = null;
		if (jsonString == null || jsonString.length() <= 0) {
			return null;
		}
		try {
			result = parseMsgToData(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static TalkUseInfoData parseMsgToData(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		int type = json.getInt("type");
		// The text key is stored as title.
		String title = json.getString("text");
		String userId = json.getString("userid");

		// getJSONObject throws when cardInfo is absent or not an object.
		JSONObject jsonCardInfo = json.getJSONObject("cardInfo");
		String name = jsonCardInfo.getString("name");
		String icon = jsonCardInfo.getString("icon");
		int age = jsonCardInfo.getInt("age");
		String birth = jsonCardInfo.getString("birth");
		String hometown = jsonCardInfo.getString("hometown");
		int status = jsonCardInfo.getInt("homeStatus");

		return new TalkUseInfoData(type, title, userId, name, icon, age, birth, hometown, status);
	}

	public TalkUseInfoData(int type, String title, String userId, String name, String icon, int age, String birth, 
			String hometown, int status) {
		this.type = type;
		this.title = title;
		this.userId = userId;

		this.name = name;
		this.icon = icon;
		this.age = age;
		this.birth = birth;
		this.hometown = hometown;
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getBirth() {
		return birth;
	}

	public String getHometown() {
		return hometown;
	}

	public int getAge() {
		return age;
	}

	public int getStatus() {
		return status;
	}
	
	// type 3 marks a topic group join notice
	public static boolean isTopicGroupJoinUseInfo(String jsonString) {
		// The string is fully parsed, so a notice with type 3 but a missing cardInfo field still
		// gives false, and empty or null input also gives false.
		TalkUseInfoData useInfo = createFromJson(jsonString);
		return null != useInfo && useInfo.getType() == 3;
	}
}
