/*
 * Holds a user's per-day entries together with the time they last changed, converts them to and
 * from a JSON object with keys saveTime and data, and merges new symptom or love entries into an
 * existing entry for the same day instead of adding a duplicate.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户全部记录数据Data
 */
public class UserAllDataEntity {
 	public List<UserOneDayDataEntity> datas;
 	/**
 	 * Milliseconds from System.currentTimeMillis, refreshed by addSymptom and addLove; 0 after the
 	 * no-argument constructor.
 	 */
 	public long saveTime;
 	
    public UserAllDataEntity() {
    	datas = new ArrayList<UserOneDayDataEntity>();
	}
    
    /**
     * Throws JSONException if saveTime or data is missing or any entry cannot be read.
     */
    public UserAllDataEntity(JSONObject obj) throws JSONException {
    	saveTime = obj.getLong("saveTime");
    	JSONArray dataArray = obj.getJSONArray("data");
    	datas = new ArrayList<UserOneDayDataEntity>();
    	for(int i=0; i<dataArray.length(); i++){
    		JSONObject jsob = dataArray.getJSONObject(i);
    		datas.add(new UserOneDayDataEntity(jsob));
    	}
    }
    
    public JSONObject toJson(){
    	JSONObject result = new JSONObject();
    	try {
        	result.put("saveTime", saveTime);
    		JSONArray dataArray = new JSONArray();
        	for(int i=0; i<datas.size(); i++){
        		dataArray.put(datas.get(i).toJson());
        	}
    		result.put("data", dataArray);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		
    	return result;
    }
    
    /**
     * 添加症状数据
     * @param info
     */
    public void addSymptom(UserOneDayDataEntity info){
		saveTime = System.currentTimeMillis();
    	//如果之前存在，更新症状数据
		UserOneDayDataEntity oneDayInfo = null;
    	// Same-day matching uses isSameWith; only the first match's symptom list is replaced, and
    	// its other fields are kept.
    	for(int i=0; i<datas.size(); i++){
    		if(info.isSameWith(datas.get(i))){
    			oneDayInfo = datas.get(i);
    			break;
    		}
    	}
    	if(oneDayInfo!=null){
    		oneDayInfo.setSymptomList(info.getSymptomList());
    	}else{
    		//不存在，直接添加
    		datas.add(info);
    	}
     }
    
    /**
     * 添加房事数据
     * @param info
     */
    public void addLove(UserOneDayDataEntity info){
		saveTime = System.currentTimeMillis();
    	//如果之前存在，更新房事数据
    	UserOneDayDataEntity oneDayInfo = null;
    	for(int i=0; i<datas.size(); i++){
    		if(info.isSameWith(datas.get(i))){
    			oneDayInfo = datas.get(i);
    			break;
    		}
    	}
    	if(oneDayInfo!=null){
    		// Only the love flag is copied onto the existing entry.
    		oneDayInfo.setMakeLove(info.isMakeLove());
    	}else{
    		//不存在，直接添加
    		datas.add(info);
    	}
    	
    }
    
    /**
     * 得到某一天的数据
     * @param date
     * @return 如果没有记录，则返回null
     */
    public UserOneDayDataEntity getOneDayData(VDate date){
    	// Linear scan comparing the year, month and date fields; the first match wins.
    	for(int index=0; index<datas.size(); index++){
			UserOneDayDataEntity info = datas.get(index);
			if(info.year==date.getYear() && info.month == date.getMonth()
					&& info.date == date.getDay()){
				return info;
			}
    	}
		return null;
    }

	public List<UserOneDayDataEntity> getDatas() {
		return datas;
	}
    
}
