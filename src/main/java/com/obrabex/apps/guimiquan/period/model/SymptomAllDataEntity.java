/*
 * Holds every stored symptom day of a user plus a change stamp, and converts both to and from a
 * JSON object with "saveTime" and "data" keys. add and getOneDayData find a day by comparing year,
 * month and date. When the list is filled only through add, it holds at most one entry per day.
 * The JSON constructor keeps whatever the array contains, duplicates included.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All symptom records of a user, with the time of the last change (saveTime) that decides
 * whether server or local data is newer.
 */
public class SymptomAllDataEntity {
	/**
	 * Public and mutable; a day returned by getOneDayData has its symptomList swapped in place by
	 * a later add for that day.
	 */
	public List<SymptomOneDayDataEntity> datas;
	public long saveTime;

	public SymptomAllDataEntity() {
		datas = new ArrayList<SymptomOneDayDataEntity>();
	}

	public SymptomAllDataEntity(JSONObject obj) throws JSONException {
		// getLong and getJSONArray throw when a key is missing, so a partial object fails the
		// whole load instead of giving an empty list.
		saveTime = obj.getLong("saveTime");
		JSONArray dataArray = obj.getJSONArray("data");
		datas = new ArrayList<SymptomOneDayDataEntity>();
		for (int i = 0; i < dataArray.length(); i++) {
			datas.add(new SymptomOneDayDataEntity(dataArray.getJSONObject(i)));
		}
	}

	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		try {
			result.put("saveTime", saveTime);
			JSONArray dataArray = new JSONArray();
			for (int i = 0; i < datas.size(); i++) {
				dataArray.put(datas.get(i).toJson());
			}
			result.put("data", dataArray);
		} catch (JSONException e) {
			// On failure the object is returned with only the keys put before the error.
			SwitchLogger.e(e);
		}
		return result;
	}

	/** Stamps the change time; a day already stored gets the new list, a new day is appended. */
	public void add(SymptomOneDayDataEntity info) {
		// The stamp changes even when the new list equals the old one, so any add makes this data
		// count as newer.
		saveTime = System.currentTimeMillis();
		for (int i = 0; i < datas.size(); i++) {
			if (info.isSameWith(datas.get(i))) {
				// Only the list reference moves: the stored entry object stays, info is not kept,
				// and both now share one list.
				datas.get(i).symptomList = info.symptomList;
				return;
			}
		}
		datas.add(info);
	}

	/** The stored day, or null when that day has no record. */
	public SymptomOneDayDataEntity getOneDayData(VDate date) {
		for (int index = 0; index < datas.size(); index++) {
			SymptomOneDayDataEntity info = datas.get(index);
			// VDate months are 1-based, so a match needs stored months in that numbering too.
			if (info.year == date.getYear() && info.month == date.getMonth() && info.date == date.getDay()) {
				return info;
			}
		}
		return null;
	}
}
