/*
 * Caches the user's cycle, pregnancy and baby dates together with the current and previous user
 * state, backed by a SharedPreferences file whose name the caller supplies. The constructor loads
 * all eight values once, and each setter updates its field and commits its own key. The getters
 * return only the cached fields, so writes made through another instance on the same file are not
 * seen until a new instance loads. getJsonData and setJsonData move the same eight values to and
 * from JSON under different key names.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStateModel {
	private Context _context;
	//保存用户状态
	private int _userState;
	//经期持续天数
	private int _duration;
	//经期周期时间
	private int _circle;
	//最后一次经期开始时间
	private long _lastPeriod;
	//预计宝宝出生时间
	private long _expectedBirth;
	//宝宝出生时间
	private long _babyBirth;
	//怀孕结束时间
	private long _pregnantEnd;
	//最后的用户状态
	private int _lastUserState;
	// SharedPreference文件名
	private String _spFileName;
	
	public UserStateModel(Context context, String spFileName) {
		this._context = context;
		this._spFileName = new String(spFileName);
		initData();
	}
	
	/**
	 * 直接从SharedPreference加载数据
	 */
	private void initData() {
		SharedPreferences sp = getSharedPreferences();
		// Missing keys load as 0, which the isInitialize checks read as not yet set.
		this._userState = sp.getInt("user_state", 0);
		this._circle = sp.getInt("defaultcycle", 0);
		this._duration = sp.getInt("defaultduration", 0);
		this._lastPeriod = sp.getLong("defaultstart_time", 0);
		this._expectedBirth = sp.getLong("expected_birthday", 0);
		this._babyBirth = sp.getLong("baby_birthday", 0);
		this._pregnantEnd = sp.getLong("pregnant_end", 0);
		this._lastUserState = sp.getInt("sp_key_last_user_state", 0);
	}
	
	private SharedPreferences getSharedPreferences() {
		return _context.getSharedPreferences(_spFileName,Context.MODE_PRIVATE);
	}
	
	public boolean isInitializePeriod() {
		// All three cycle values must be positive; the 0 defaults from initData mean the cycle was
		// never entered.
		return _lastPeriod>0&&_circle>0&&_duration>0;
	}
	
	public boolean isInitializePregnant() {
		return _expectedBirth>0;
	}
	
	public boolean isInitializeHotMom() {
		// Needs a baby birth time plus the complete cycle data that isInitializePeriod checks.
		return _babyBirth>0&&_lastPeriod>0&&_circle>0&&_duration>0;
	}
	
	public void setUserState(int userState){
		this._userState = userState;
		// commit writes synchronously, so each setter call is a separate disk write; setJsonData
		// batches all keys into one commit.
		getSharedPreferences().edit().putInt("user_state", _userState).commit();
	}

	public void setLastPeriod(long lastPeriod) {
		this._lastPeriod = lastPeriod;
		SwitchLogger.i("UserStateModel", "setLastPeriod = "+_lastPeriod);
		getSharedPreferences().edit().putLong("defaultstart_time", _lastPeriod).commit();
	}

	public void setCircle(int circle) {
		this._circle = circle;
		getSharedPreferences().edit().putInt("defaultcycle", _circle).commit();
	}

	public void setDuration(int duration) {
		this._duration = duration;
		getSharedPreferences().edit().putInt("defaultduration", _duration).commit();
	}

	public void setExpectedBirth(long expectedBirth) {
		this._expectedBirth = expectedBirth;
		getSharedPreferences().edit().putLong("expected_birthday", _expectedBirth).commit();
	}
	
	public void setBabyBirth(long babyBirth) {
		this._babyBirth = babyBirth;
		getSharedPreferences().edit().putLong("baby_birthday", _babyBirth).commit();
	}

	public void setPregnantEnd(long pregnantEnd) {
		this._pregnantEnd = pregnantEnd;
		getSharedPreferences().edit().putLong("pregnant_end", _pregnantEnd).commit();
	}
	
	public void setLastUserState(int lastUserState){
		this._lastUserState = lastUserState;
		getSharedPreferences().edit().putInt("sp_key_last_user_state", _lastUserState).commit();
	}
	
	public int getUserState() {
		return _userState;
	}
	
	public int getDuration() {
		return _duration;
	}
	
	public int getCircle() {
		return _circle;
	}
	
	public long getLastPeriod() {
		SwitchLogger.i("UserStateModel", "getLastPeriod "+_lastPeriod);
		return _lastPeriod;
	}
	
	public long getExpectedBirth() {
		return _expectedBirth;
	}
	
	public long getBabyBirth() {
		return _babyBirth;
	}
	
	public long getPregnantEnd() {
		return _pregnantEnd;
	}
	
	public int getLastUserState() {
		return _lastUserState;
	}
	
	public JSONObject getJsonData() throws JSONException {
		SwitchLogger.i("UserStateModel", "getJsonData state = " + _userState + "expectedBirth =" + _expectedBirth);
		JSONObject jsonObject = new JSONObject();
		// JSON keys differ from preference keys: start maps to defaultstart_time, last to
		// defaultduration and cycle to defaultcycle.
		jsonObject.put("start", _lastPeriod);
		jsonObject.put("last",  _duration);
		jsonObject.put("cycle", _circle);
		jsonObject.put("userState", _userState);
		jsonObject.put("expectedBirth", _expectedBirth);
		jsonObject.put("pregnantEnd", _pregnantEnd);
		jsonObject.put("babyBirth", _babyBirth);
		jsonObject.put("lastUserState", _lastUserState);
		return jsonObject;
	}
	
	/**
	 * 从JSON加载数据并保存到SharedPreference
	 * @param jsonObject
	 */
	public void setJsonData(JSONObject jsonObject) {
		
		// optInt and optLong fall back to the current value, so keys absent from the JSON keep
		// what is cached.
		_userState = jsonObject.optInt("userState", _userState);
		_lastPeriod = jsonObject.optLong("start", _lastPeriod);
		_duration = jsonObject.optInt("last", _duration);
		_circle = jsonObject.optInt("cycle", _circle);
		_expectedBirth = jsonObject.optLong("expectedBirth", _expectedBirth);
		_babyBirth = jsonObject.optLong("babyBirth", _babyBirth);
		_pregnantEnd = jsonObject.optLong("pregnantEnd", _pregnantEnd);
		_lastUserState = jsonObject.optInt("lastUserState", _lastUserState);
		SwitchLogger.i("UserStateModel", "setJsonData state = " + _userState + "expectedBirth =" + _expectedBirth);
		// Every value, changed or not, is written back in a single commit.
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("user_state", _userState);
		editor.putInt("defaultcycle", _circle);
		editor.putLong("defaultstart_time", _lastPeriod);
		editor.putInt("defaultduration", _duration);
		editor.putLong("expected_birthday", _expectedBirth);
		editor.putLong("baby_birthday", _babyBirth);
		editor.putLong("pregnant_end", _pregnantEnd);
		editor.putInt("sp_key_last_user_state", _lastUserState);
		editor.commit();
		return;
	}
	
	/**
	 * 设置默认的参数
	 */
	public void setInitDefaultParams(){
		// Five days and a 28-day cycle pass UserStateRuler's checks, which accept 2 to 15 and 15
		// to 100; each setter commits on its own, so this makes three writes.
		this.setDuration(5);
		this.setCircle(28);		
		// The last period start becomes today's VDate time, so isInitializePeriod turns true once
		// that time is positive.
		this.setLastPeriod(new VDate(new Date()).getTime());
	}
}
