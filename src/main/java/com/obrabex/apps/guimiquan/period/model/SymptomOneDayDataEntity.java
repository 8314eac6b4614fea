/*
 * Holds one day's symptom list keyed by year, month and date, and round-trips it through a JSON
 * object whose "data" array carries each ItemSymptomEntity's own JSON. clone relies on that round
 * trip for a deep copy. isSameWith compares only the three date fields, which is how
 * SymptomAllDataEntity finds an existing day.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The symptoms of one calendar day, stored as year, month, date and a "data" array.
 */
public class SymptomOneDayDataEntity {

	public int year;
	public int month;
	public int date;
	public List<ItemSymptomEntity> symptomList;

	public SymptomOneDayDataEntity(int year, int month, int date, List<ItemSymptomEntity> list) {
		this.year = year;
		this.month = month;
		this.date = date;
		// The given list is kept, not copied, so later changes by the caller show here.
		symptomList = list;
	}

	public SymptomOneDayDataEntity(JSONObject json) throws JSONException {
		// getInt and getJSONArray throw on a missing key, failing the whole day.
		year = json.getInt("year");
		month = json.getInt("month");
		date = json.getInt("date");
		JSONArray data = json.getJSONArray("data");
		symptomList = new ArrayList<ItemSymptomEntity>();
		for (int index = 0; index < data.length(); index++) {
			symptomList.add(new ItemSymptomEntity(data.getJSONObject(index)));
		}
	}

	/** A copy made through the JSON form, so changing it leaves the stored day alone. */
	@Override
	public Object clone() {
		try {
			// Going through JSON gives the copy new ItemSymptomEntity objects carrying id and name
			// only, so every check flag in the copy is false.
			return new SymptomOneDayDataEntity(toJson());
		} catch (JSONException e) {
			SwitchLogger.e(e);
			// Null means the round trip failed; callers must check before casting.
			return null;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("year", year);
			json.put("month", month);
			json.put("date", date);
			JSONArray array = new JSONArray();
			// symptomList must be non-null here; the catch covers only JSONException.
			for (int index = 0; index < symptomList.size(); index++) {
				array.put(symptomList.get(index).toJson());
			}
			json.put("data", array);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		return json;
	}

	public boolean isSameWith(SymptomOneDayDataEntity info) {
		// Symptom lists are ignored, so two entries for the same day match even when their lists
		// differ.
		return info.year == year && info.month == month && info.date == date;
	}
}
