/*
 * Round-trips a user between the object and a JSON string: parseToString writes id, nickname,
 * icon, homeStatus and isSeller, and parseToEntity reads the same keys back. On read only id is
 * required; the rest fall back to "", 0 or false.
 */
package com.obrabex.apps.guimiquan.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user's name and icon as shown in chats, kept as JSON in the user cache.
 */
public class UserBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;
	private int homeStatus;
	/** The user runs a shop (the server's isSeller). */
	private boolean isBusiness;

	public UserBaseEntity(String id, String name, String icon, int homeStatus, boolean isBusiness) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.homeStatus = homeStatus;
		this.isBusiness = isBusiness;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isBusiness() {
		return isBusiness;
	}

	/** The JSON kept in the cache, null when it can't be made. */
	public static String parseToString(UserBaseEntity entity) {
		try {
			JSONObject json = new JSONObject();
			// The entity must not be null, since only JSONException is caught. A null id, name or
			// icon is dropped by org.json's put, so a null name comes back from parseToEntity as
			// "" and a null id makes it return null.
			json.put("id", entity.id);
			json.put("nickname", entity.name);
			json.put("icon", entity.icon);
			json.put("homeStatus", entity.homeStatus);
			json.put("isSeller", entity.isBusiness);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** The user read back from the cache's JSON, null when it does not parse. */
	public static UserBaseEntity parseToEntity(String text) {
		try {
			JSONObject json = new JSONObject(text);
			// getString throws when "id" is missing, which ends in null; the opt reads never
			// throw.
			return new UserBaseEntity(json.getString("id"), json.optString("nickname"), json.optString("icon"),
					json.optInt("homeStatus", 0), json.optBoolean("isSeller"));
		} catch (JSONException e) {
			return null;
		}
	}
}
