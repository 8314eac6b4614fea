/*
 * Holds one day's record (its year, month and day, a love flag and a symptom list) and converts it
 * to and from a JSON object with keys year, month, date, isMakeLove and data. clone and the JSON
 * constructor share that format, so a copy is a full rebuild through toJson.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOneDayDataEntity {
	
	public int year;
	public int month;
	public int date;
	public List<ItemSymptomEntity> symptomList;
	public boolean isMakeLove;

	public UserOneDayDataEntity(JSONObject json) {
		// A JSONException stops parsing and is only logged, leaving the fields read so far set; if
		// data is missing or bad, symptomList may be null or only partly filled.
		try {
			year=json.getInt("year");
			month=json.getInt("month");
			date=json.getInt("date");
			// optBoolean makes the love flag default to false when absent, unlike the required
			// year, month and date keys.
			isMakeLove=json.optBoolean("isMakeLove");
			
			JSONArray data=json.getJSONArray("data");
			
			symptomList=new ArrayList<ItemSymptomEntity>();
			for(int index=0;index<data.length();index++){
				JSONObject temp=data.getJSONObject(index);
				symptomList.add(new ItemSymptomEntity(temp));
			}
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		
	}
	
	@Override
	public UserOneDayDataEntity clone(){
		JSONObject json=toJson();		
		return new UserOneDayDataEntity(json);
	}
	
	public UserOneDayDataEntity(int year, int month, int date,List<ItemSymptomEntity> list){
		this.year=year;
		this.month = month;
		this.date=date;
		// The list is stored by reference and may be null, but toJson needs it non-null.
		symptomList=list;
	}
	
	public UserOneDayDataEntity(int year,int month,int day,boolean isMakeLove){
		this.year=year;
		this.month = month;
		this.date=day;
		this.isMakeLove=isMakeLove;
		this.symptomList=new ArrayList<ItemSymptomEntity>();
	}
	
	public void setSymptomList(List<ItemSymptomEntity> symptomList) {
		this.symptomList = symptomList;
	}
	public List<ItemSymptomEntity> getSymptomList() {
		return this.symptomList;
	}
	
	public boolean isMakeLove() {
		return isMakeLove;
	}
	
	public void setMakeLove(boolean isMakeLove) {
		this.isMakeLove = isMakeLove;
	}
	
	public JSONObject toJson(){
		JSONObject json=new JSONObject();
		try {
			json.put("year",year);
			json.put("month", month);
			json.put("date", date);
			json.put("isMakeLove", isMakeLove);
			JSONArray array=new JSONArray();
			for(int index=0;index<symptomList.size();index++){
				ItemSymptomEntity temp = symptomList.get(index);
				array.put(temp.toJson());
			}
			json.put("data", array);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		return json;
	}
	
	public boolean isSameWith(UserOneDayDataEntity info){
		// Matches on the calendar day only, ignoring symptoms and the love flag.
		return info.year==year&&info.month==month&&info.date==date;
	}

}
