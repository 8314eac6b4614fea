/*
 * Stores per-day symptom lists for the logged-in account as one JSON string under a uid-based key
 * in the SymptomConfig preferences file. Every read and write parses or rewrites the whole set.
 * getSymptom hands back the list from a clone of one day's entry. saveSymptom adds a day and saves
 * the whole set again. setJsonData takes data from another source only when it is newer than the
 * local copy, and getJsonData returns the stored JSON.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomModle {

	private Context context = null;
	
	SymptomModle(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when nothing is stored for the account or when the date has no entry.
	 */
	public List<ItemSymptomEntity> getSymptom(VDate vDate) {
		SymptomAllDataEntity allSymptom = getData(context);
		List<ItemSymptomEntity> symptomList = null;
		if (allSymptom != null) {
			Alog.log("调用获取数据,date = " + vDate.getDay() + "\n" + allSymptom.toJson().toString());
			SymptomOneDayDataEntity oneDayData = allSymptom.getOneDayData(vDate);
			if (oneDayData != null) {
				// Reads the list from a clone of the day's entry instead of the entry itself.
				SymptomOneDayDataEntity ret = (SymptomOneDayDataEntity)oneDayData.clone();
				symptomList = ret.symptomList;
			}
		}
		return symptomList;
	}
	
	/**
	 * Read, modify, write: a stored string that fails to parse counts as no data, so saving then
	 * starts from an empty set.
	 */
	public void saveSymptom(int year, int month, int day, List<ItemSymptomEntity> symptomList) {
		SymptomAllDataEntity allSymptom = getData(context);
		if (allSymptom == null) {
			allSymptom = new SymptomAllDataEntity();
		}
		SymptomOneDayDataEntity symptomDay = new SymptomOneDayDataEntity(year, month, day, symptomList);
		allSymptom.add(symptomDay);
		String saveName = getSaveName(context);
		saveData(allSymptom, saveName);
		
		Alog.log("调用保存数据,date = " + day + "\n" + allSymptom.toJson().toString());
	}
	
	private SymptomAllDataEntity getData(Context context) {
		String saveName = getSaveName(context);
		SharedPreferences s = context.getSharedPreferences("SymptomConfig", Context.MODE_PRIVATE);
		String str = s.getString(saveName, "");
		SymptomAllDataEntity symptomList = null;
		if (str != null && !str.equals("")) {
			try{
				JSONObject jsonObject = new JSONObject(str);
				symptomList = new SymptomAllDataEntity(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return symptomList;
	}
	
	private void saveData(SymptomAllDataEntity symptom, String saveName) {
		if (symptom != null) {
			SharedPreferences s = context.getSharedPreferences("SymptomConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = s.edit();
			editor.putString(saveName, symptom.toJson().toString());
			editor.commit();
		}
	}
	
	/**
	 * The key depends on the current account, so every call reads the login state again and
	 * different users never share symptom data.
	 */
	private String getSaveName(Context context) {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		Account account = loginBusiness.getAccount();
		String saveName = "period_symptom_data" + account.getUid();
		return saveName;
	}
	
	public void setJsonData(JSONObject symptom) {
		if (symptom != null) {
			try {
				SymptomAllDataEntity dataInServer = new SymptomAllDataEntity(symptom);
				SymptomAllDataEntity dataInLocal = getData(context);
				// Compares saveTime values: incoming 100 over local 90 replaces local; at equal or
				// older times the local copy is kept. With no local data the incoming set is
				// always saved.
				if (dataInLocal == null || dataInServer.saveTime > dataInLocal.saveTime) {
					dataInLocal = dataInServer;
					String saveName = getSaveName(context);
					saveData(dataInLocal, saveName);
				}
			} catch (JSONException e) {
				SwitchLogger.e(e);
			}	
		}
	}
	
	/**
	 * Returns the raw stored JSON. When nothing is saved the empty string fails to parse, and null
	 * is returned.
	 */
	public JSONObject getJsonData() {
		SharedPreferences s = context.getSharedPreferences("SymptomConfig", Context.MODE_PRIVATE);
		String saveName = getSaveName(context);
		String str = s.getString(saveName, "");
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		return json;
	}
	
}
