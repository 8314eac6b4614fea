/*
 * Holds a user's default cycle length, period duration and start time, keyed by a caller-supplied
 * preferences file name. Values load from that file once in the constructor. Each setter updates
 * the field and commits the matching key straight away. setDefaultJson and getDefaultJson move the
 * same three values to and from a JSON object with shorter keys. Zero in any field means not set,
 * so isDefaultInitialize reports false until all three are positive.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//包括默认的生理周期 经期  经历时长 cyclePeriod 经期开始时间 start_time 经期天数 duration
class DefaultParamsModel {
	private String			_filtName;

    private Context                 _context;
    
    private int               _defaultCyclePeriod=0;
    private long             _defaultStartTime=0;
    private int              _defaultDuration=0;
    /**
     * The idName becomes the preferences file name, so distinct names keep separate sets of
     * defaults.
     */
    DefaultParamsModel(Context context, String idName) {
    	
       _context = context;
       _filtName = new String(idName);
       initDefaultData();             
    }
    
   
    /**
     * Missing keys read as 0, which leaves the model uninitialized.
     */
    private void initDefaultData() {
          SharedPreferences _share = this.getDefaultDataShare();
         _defaultCyclePeriod = _share.getInt("defaultcycle", 0);
         _defaultDuration = _share.getInt("defaultduration", 0);
         _defaultStartTime = _share.getLong("defaultstart_time", 0);
    }
    
    private SharedPreferences getDefaultDataShare() {
          String shareFileName = _filtName;
         SharedPreferences share = _context.getSharedPreferences(shareFileName,Context.MODE_PRIVATE);
         return share;
    }
    
    /**
     * Requires all three values; for example cycle 28, duration 5 but start 0 still returns false.
     */
    public boolean isDefaultInitialize() {
          return (_defaultStartTime > 0 && _defaultCyclePeriod > 0 && _defaultDuration > 0);
    }
    
    public void setDefaultCyclePeriod(int cyclePeriod) {
          _defaultCyclePeriod = cyclePeriod;
          SharedPreferences share = getDefaultDataShare();
         // commit writes synchronously, so the value is on disk when the setter returns.
         share.edit().putInt("defaultcycle", _defaultCyclePeriod).commit();
        
    }
    
    public void setDefaultDuration(int duration) {
          _defaultDuration = duration;
          SharedPreferences share = getDefaultDataShare();
          share.edit().putInt("defaultduration",_defaultDuration).commit();
         
    }
    
    public void setDefaultStartTime(long time) {
          _defaultStartTime = time;
         SharedPreferences share = getDefaultDataShare();
        share.edit().putLong("defaultstart_time",time).commit();
          
    }
    
    public int getDefaultDuration() {
          return _defaultDuration;
    }
    
    public int getDefaultCyclePeriod() {
          return _defaultCyclePeriod;
    }
    
    public void setDefaultJson(JSONObject defaultParams) {
         parseDefaultParamsAndSolid(defaultParams);
    }
    
    /**
     * Key mapping: start holds the start time, last the duration, and cycle the cycle period.
     */
    public JSONObject getDefaultJson() throws JSONException {
        JSONObject defaultParams = new JSONObject();
        defaultParams.put("start", _defaultStartTime);
        defaultParams.put("last", _defaultDuration);
        defaultParams.put("cycle", _defaultCyclePeriod);
        return defaultParams;
    }
    
    /**
     * Seeds a 5-day period in a 28-day cycle starting from the current date. Each setter commits
     * on its own, so this writes the preferences three times.
     */
    public void setInitDefaultParams() {
          this.setDefaultDuration(5);
          this.setDefaultCyclePeriod(28);
          this.setDefaultStartTime(new VDate(new Date()).getTime());
    }
    
    
    /**
     * Each opt call falls back to the current value, so absent keys leave a field as it was;
     * {"cycle":30} changes only the cycle. All three keys are then rewritten in one editor commit.
     */
    private void parseDefaultParamsAndSolid(JSONObject defaultParams) {
         _defaultStartTime =	defaultParams.optLong("start", _defaultStartTime); 
        _defaultDuration = defaultParams.optInt("last", _defaultDuration);
        _defaultCyclePeriod = defaultParams.optInt("cycle", _defaultCyclePeriod);
       
        SharedPreferences share = getDefaultDataShare();
        SharedPreferences.Editor edit = share.edit();
       
        edit.putInt("defaultcycle", _defaultCyclePeriod);
        edit.putLong("defaultstart_time", _defaultStartTime);
        edit.putInt("defaultduration", _defaultDuration);
        edit.commit();
         
    }
}
