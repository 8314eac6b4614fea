/*
 * Converts one symptom to and from a JSON object with "id" and "name" keys. check is never read
 * from or written to JSON, so every object built from JSON starts unchecked and only the symptom
 * dialog sets it.
 */
package com.obrabex.apps.guimiquan.period.symptom;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One symptom of a day: its id (cateid of the symptom tips page), its text and whether it is
 * checked in the symptom dialog. Only id and name are stored.
 */
public class ItemSymptomEntity {
	private int id;
	private String name;
	private boolean check;

	public ItemSymptomEntity() {
	}

	public ItemSymptomEntity(JSONObject json) {
		// optInt and optString do not throw, so a missing key falls back to a default instead of
		// failing the whole day.
		id = json.optInt("id");
		name = json.optString("name");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			// JSONObject.put with a null value removes the key, so a null name is left out.
			json.put("name", name);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		return json;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
