/*
 * Keeps each account's daily symptom lists and love flags as one JSON string in the SymptomConfig
 * preferences, keyed by the logged-in uid, and mirrors per-day flags in two in-memory maps.
 * getData and saveData parse and rewrite the whole string, so every save is a read-modify-write of
 * all days. The love and symptom queries read only the maps, which start empty. setJsonData must
 * run first to fill them from local or server data, and saveLove and syncSymptomToMap keep them
 * current after later saves.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataModel {
	private Context context;
	/**
	 * Both maps are keyed by year, month and day joined with hyphens and not zero-padded; a
	 * missing key reads as false.
	 */
	private Map<String,Boolean> _loveMap;
	private Map<String,Boolean> _symptomMap; 
	
	UserDataModel(Context context) {
		this.context=context;
		_loveMap=new HashMap<String,Boolean>();
		_symptomMap=new HashMap<String,Boolean>();
	}
	
	/**
	 * Returns null when nothing is stored or the day has no record; otherwise the list comes from
	 * a JSON round-trip copy of the day, so edits to it do not reach the parsed data.
	 */
	public List<ItemSymptomEntity> getSymptom(VDate date){
		UserAllDataEntity data=getData(context);
		if(data==null) {
			return null;
		}
		Alog.log("调用获取数据,date = "+date.getDay()+"\n"+data.toJson().toString());
		UserOneDayDataEntity oneDay=data.getOneDayData(date);
		if(null==oneDay)
			return null;
		UserOneDayDataEntity oneDayClone = oneDay.clone();
		return oneDayClone.symptomList;
	}
	
	public void saveSymptom(int year,int month,int day,List<ItemSymptomEntity> list){
		UserAllDataEntity data=getData(context);
		if(data==null) {
			data = new UserAllDataEntity();
		}
		// The stored blob is rewritten in full; _symptomMap is not touched here, so
		// isDateHasSymptom reflects this save only after syncSymptomToMap or setJsonData.
		data.addSymptom(new UserOneDayDataEntity(year,month, day, list));
		saveData(data,getSaveName(context));
		ReportClient.report(context, "symptom_add");
		Alog.log("调用保存数据,date = "+day+"\n"+data.toJson().toString());
	}
	
	public void saveLove(int year,int month,int day,boolean isMakeLove){
		UserAllDataEntity data=getData(context);
		if(data==null) {
			data = new UserAllDataEntity();
		}
		data.addLove(new UserOneDayDataEntity(year,month,day,isMakeLove));
		// Updating the map together with storage keeps getLove and isDateMakeLove in step without
		// a reload.
		_loveMap.put(year+"-"+month+"-"+day, isMakeLove);
		saveData(data,getSaveName(context));
	}
	
	public boolean getLove(int year,int month,int day){
		String date=year+"-"+month+"-"+day;
		if(_loveMap.containsKey(date)){
			return _loveMap.get(date);
		} else {
			return false;
		}
	}
	
	private UserAllDataEntity getData(Context context){
		String saveName=getSaveName(context);
		
		SharedPreferences sp = context.getSharedPreferences("SymptomConfig",Context.MODE_PRIVATE);
		String jsonStr=sp.getString(saveName, "");
		// An absent string and unparsable JSON both yield null, which callers treat as no data
		// yet.
		if(jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
		    return new UserAllDataEntity(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void saveData(UserAllDataEntity data,String saveName){
		if(data==null)
			return;
		SharedPreferences sp = context.getSharedPreferences("SymptomConfig",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString(saveName,data.toJson().toString());
		editor.commit();
	}
	
	private String getSaveName(Context context){
		// The key follows the current account's uid, so switching accounts switches to a separate
		// record.
		String saveName="period_symptom_data"+LoginBusiness.getInstance().getAccount().getUid();
		return saveName;
	}
	
	/**
	 * Adds or overwrites entries and never removes any: a day with an empty symptom list sets no
	 * symptom entry, while every day sets its love flag.
	 */
	private void convertUserDataToMap(UserAllDataEntity data){
		if(data==null)
			return;
		List<UserOneDayDataEntity> list=data.getDatas();
		if(list==null||list.isEmpty()){
			return;
		}
		
		for(UserOneDayDataEntity temp:list){
			if(temp.symptomList!=null && !temp.symptomList.isEmpty()){
				_symptomMap.put(temp.year+"-"+temp.month+"-"+temp.date, true);
			}		
			_loveMap.put(temp.year+"-"+temp.month+"-"+temp.date, temp.isMakeLove); 
		}
	}
	
	public void syncSymptomToMap(int year, int month, int date, boolean hasSymptom) {
		_symptomMap.put(year+"-"+month+"-"+date, hasSymptom);
	}
	
	public boolean isDateHasSymptom(VDate date){
		String theDate = date.getYear()+"-"+date.getMonth()+"-"+date.getDay();
		if(_symptomMap.containsKey(theDate))
			return _symptomMap.get(theDate);
		else {
			return false;
		}
	}
	
	public boolean isDateMakeLove(VDate date) {		
		String theDate = date.getYear()+"-"+date.getMonth()+"-"+date.getDay();
		if(_loveMap.containsKey(theDate)) {
			return _loveMap.get(theDate);
		} else {
			return false;
		}
	}
	
	public void setJsonData(JSONObject jsonObj) {
		if(jsonObj != null) {
			try {
				UserAllDataEntity serverData = new UserAllDataEntity(jsonObj);
				UserAllDataEntity localData = getData(context);
				// 保留保存时间较新的数据
				if(localData == null || serverData.saveTime > localData.saveTime) {
					saveData(serverData, getSaveName(context));
					localData = serverData;
				}
				convertUserDataToMap(localData);
			} catch (JSONException e) {
				// A server object that fails to parse leaves both storage and the maps unchanged.
				SwitchLogger.e(e);
			}
		} else {
			convertUserDataToMap(getData(context));
		}
	}
	
	public JSONObject getJsonData() {
		SharedPreferences sp = context.getSharedPreferences("SymptomConfig",Context.MODE_PRIVATE);
		// Returns the stored JSON as it is; when nothing is stored, parsing fails and null is
		// returned.
		String jsonStr=sp.getString(getSaveName(context), "");
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		
		return null;
	}
}
