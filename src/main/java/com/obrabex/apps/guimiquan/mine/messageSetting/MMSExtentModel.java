/*
 * Holds the message settings in one process-wide instance: sound and vibration through the shared
 * preference helper, and the silent switch and window times in a private preferences file of its
 * own. When the instance is first made and a user is logged in, it downloads the server's settings
 * and writes them to storage. Screens change settings through a SettingEditor, whose commit
 * uploads when any value differs from storage and writes the values locally after the server
 * accepts them. NotifyManager reads the same getters to decide whether a time falls in the silent
 * window.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mms = Mine Message Setting
 *
 */
public class MMSExtentModel {
    private final static String LOG_TAG = MMSExtentModel.class.getSimpleName();
    
	/**
	 * Created by the first instance call and kept until cleanUp; its context is whichever one that
	 * first caller passed.
	 */
	private static MMSExtentModel _instance = null;
	
	private Context					_context	= null;
	private SharedPreferences		_prefs		= null;
	
	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static synchronized MMSExtentModel instance(Context context) {
		if (_instance == null) {
			_instance = new MMSExtentModel(context);
		}
		return _instance;
	}
	
	/**
	 * Only drops the reference; the next instance call builds a new model, which reads the same
	 * preferences file and downloads again.
	 */
	public static synchronized void cleanUp() {
		if (_instance == null) {
			return;
		}
		_instance = null;
	}
	
	private MMSExtentModel(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		_context 	= context;
		_prefs		= _context.getSharedPreferences(
				"mine.messageSetting." + MMSExtentModel.class.getSimpleName(), 
				Context.MODE_PRIVATE);
		
		// The download starts from the constructor, so it runs once per instance, and its result
		// may land after callers have already read the stored values.
		synFromNet(context);
	}
	
	private void synFromNet(Context context) {
	    // With no logged-in account nothing is requested and storage keeps whatever it held.
	    if (!LoginBusiness.getInstance().isLogon()) {
	        return;
	    }
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
	    params.put("path", LoginBusiness.getInstance().getAccount().getPauth());
	    
        NHttpRequestHelper<NotifySettingEntity> helper = new NHttpRequestHelper<NotifySettingEntity>(
                context, new NHttpRequestHelper.Callback<NotifySettingEntity>() {
                    
                    @Override
                    public void onSuccess(NotifySettingEntity data) {
                        SwitchLogger.d(LOG_TAG, "setting syn succ");
                        saveSound(data.isSound());
                        saveVibration(data.isVibration());
                        // The window times are written only when the server reports silence on;
                        // when it is off, the old times stay and the pickers keep showing them.
                        if (data.isSilentSetting()) {
                            saveSilence(true);
                            saveSilenceStartTimeHour(data.getSilentStartHour());
                            saveSilenceStartTimeMinute(data.getSilentStartMin());
                            saveSilenceEndTimeHour(data.getSilentEndHour());
                            saveSilenceEndTimeMinute(data.getSilentEndMin());
                        } else {
                            saveSilence(false);
                        }
                    }
                    
                    @Override
                    public void onError(int state, JSONObject json) {
                        SwitchLogger.d(LOG_TAG, "setting syn fail");
                    }
                    
                    @Override
                    public NotifySettingEntity doParse(JSONObject json)
                            throws JSONException {
                        // Expects data.sound and data.vibration as integers where 1 means on, and
                        // the window as two strings; JSONObject's getters throw JSONException for
                        // a missing key. Empty strings become silence off in NotifySettingEntity.
                        JSONObject data = json.getJSONObject("data");
                        int sound = data.getInt("sound");
                        int vibration = data.getInt("vibration");
                        String slientFrom = data.getString("slientFrom");
                        String slientTo = data.getString("slientTo");
                        return new NotifySettingEntity(sound==1, vibration==1,slientFrom,slientTo);
                    }
                });
        helper.startGetting("/mobi/v6/user/push_setting_download.json", params);
	}
	
	private void saveSilence(boolean bool){
	    // commit writes synchronously, so a read right after this returns the new value.
	    _prefs.edit().putBoolean("message_setting_silence", bool).commit();
	}
	
	/**
	 * Same key and default as isSilence; silence is off when nothing has been stored.
	 */
	private boolean getSilent(){
	    return _prefs.getBoolean("message_setting_silence", false);
	}
	
	private void saveSound(boolean isClose){
	    SharedPerferencesUtils.initPerferencesUtils(_context).saveSoundRemindSetting(isClose);
	}
	
	public boolean getSound(){
	    return SharedPerferencesUtils.initPerferencesUtils(_context).getSoundRemindSetting();
	}
	
	private void saveVibration(boolean isClose){
	    SharedPerferencesUtils.initPerferencesUtils(_context).saveVibrateRemindSetting(isClose);
	}
	
	public boolean getVibration(){
	    return SharedPerferencesUtils.initPerferencesUtils(_context).getVibrateRemindSetting();
	    
	}
	
	public boolean isSilence(){
	    return _prefs.getBoolean("message_setting_silence", false);
	}
	
	private void saveSilenceStartTimeHour(int hour){
	    _prefs.edit().putInt("mss_start_time_hour", hour).commit();
	}
	
	public int getSilenceStartTimeHour(){
	    // With these defaults the window is 23:00 to 08:00 until a download or upload stores other
	    // values.
	    return _prefs.getInt("mss_start_time_hour", 23);
	}
	
	private void saveSilenceStartTimeMinute(int min){
	    _prefs.edit().putInt("mss_start_time_minute", min).commit();
	}
	
	public int getSilenceStartTimeMinute(){
	    return _prefs.getInt("mss_start_time_minute", 00);
	}
	
	private void saveSilenceEndTimeHour(int hour){
	    _prefs.edit().putInt("mss_end_time_hour", hour).commit();
	}
	
	public int getSilenceEndTimeHour(){
	    return _prefs.getInt("mss_end_time_hour", 8);
	}
	
	private void saveSilenceEndTimeMinute(int min){
	    _prefs.edit().putInt("mss_end_time_minute", min).commit();
	}
	
	public int getSilenceEndTimeMinute(){
	    return _prefs.getInt("mss_end_time_minute", 00);
	}
	
	/**
	 * Each call takes a fresh snapshot of the current stored values. Later changes to storage do
	 * not change an editor made earlier, but its commit keeps them for the values left untouched.
	 */
	public SettingEditor getEditor() {
		SettingEditor editor = new SettingEditor();
		editor._isSound = getSound();
		editor._isVibration = getVibration();
		editor._isSilentSetting = getSilent();
		editor._silentEndHour = getSilenceEndTimeHour();
		editor._silentEndMin = getSilenceEndTimeMinute();
		editor._silentStartHour = getSilenceStartTimeHour();
		editor._silentStartMin = getSilenceStartTimeMinute();
		// The values the screen starts from, so that commit can tell the user's edits from a
		// download that lands while the screen is open.
		editor._origin = new SettingEditor();
		editor._origin._isSound = editor._isSound;
		editor._origin._isVibration = editor._isVibration;
		editor._origin._isSilentSetting = editor._isSilentSetting;
		editor._origin._silentEndHour = editor._silentEndHour;
		editor._origin._silentEndMin = editor._silentEndMin;
		editor._origin._silentStartHour = editor._silentStartHour;
		editor._origin._silentStartMin = editor._silentStartMin;
		
		return editor;
	}
	
	/**
	 * Non-static, so it reads and writes through the model that made it. The seven value fields
	 * mirror storage, and _origin holds the values as getEditor found them.
	 */
	public class SettingEditor {
		private boolean _isSound;
		private boolean _isVibration;
		private boolean _isSilentSetting;
		private int 	_silentStartHour;
		private int 	_silentStartMin;
		private int 	_silentEndHour;
		private int 	_silentEndMin;
		/**
		 * Set by getEditor; the copy held here has no _origin of its own.
		 */
		private SettingEditor _origin;
		
		public void setSound(boolean isSound) {
			this._isSound = isSound;
		}
		
		public void setVibration(boolean isVibration) {
			this._isVibration = isVibration;
		}
		
		public void setSilentSetting(boolean isSilentSetting) {
			this._isSilentSetting = isSilentSetting;
		}
		
		public void setSilentStartHour(int silentStartHour) {
			this._silentStartHour = silentStartHour;
		}
		
		public void setSilentStartMin(int silentStartMin) {
			this._silentStartMin = silentStartMin;
		}
		
		public void setSilentEndHour(int silentEndHour) {
			this._silentEndHour = silentEndHour;
		}
		
		public void setSilentEndMin(int silentEndMin) {
			this._silentEndMin = silentEndMin;
		}
		
		public void commit() {
			// A value the user left as the screen started takes storage's value as it is now (a
			// download may have landed meanwhile), so only the user's edits go over the server's.
			_isSound = _isSound == _origin._isSound ? getSound() : _isSound;
			_isVibration = _isVibration == _origin._isVibration ? getVibration() : _isVibration;
			_isSilentSetting = _isSilentSetting == _origin._isSilentSetting ? getSilent() : _isSilentSetting;
			_silentEndHour = _silentEndHour == _origin._silentEndHour ? getSilenceEndTimeHour() : _silentEndHour;
			_silentEndMin = _silentEndMin == _origin._silentEndMin ? getSilenceEndTimeMinute() : _silentEndMin;
			_silentStartHour = _silentStartHour == _origin._silentStartHour ? getSilenceStartTimeHour() : _silentStartHour;
			_silentStartMin = _silentStartMin == _origin._silentStartMin ? getSilenceStartTimeMinute() : _silentStartMin;
			// Example: the screen opened with sound on, the user turned it off, and storage still
			// says on, so _isSound stays false, changeSound is true and an upload follows. Had a
			// download turned storage off meanwhile, both sides read false and sound alone would
			// cause no upload.
			boolean changeSound = _isSound ^ getSound();
			boolean changeVibration = _isVibration ^ getVibration();
			boolean changeSilence = (_isSilentSetting ^ getSilent())
			        || _silentEndHour != getSilenceEndTimeHour()
			        || _silentEndMin != getSilenceEndTimeMinute()
			        || _silentStartHour != getSilenceStartTimeHour()
			        || _silentStartMin != getSilenceStartTimeMinute();
			
			// Any one difference sends the whole set, since the upload always carries every value.
			if (changeSound || changeVibration || changeSilence) {
			    uploadSetting();
			}
		}
		
	    /**
	     * Pads both parts to two digits, so 8 and 5 give "08:05", the "HH:mm" form that
	     * NotifySettingEntity parses back.
	     */
	    private String getTimeString(int hour, int minute) {
	        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
	    }
	    
		/**
		 * Public, so it can also be called without commit's check; it sends the editor's fields as
		 * they stand.
		 */
		public void uploadSetting() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
            params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
            if (_isSound) {
                params.put("sound", "1");
            } else {
                params.put("sound", "0");
            }
            if (_isVibration) {
                params.put("vibration", "1");
            } else {
                params.put("vibration", "0");
            }
            if (_isSilentSetting) {
                params.put("slientFrom", getTimeString(_silentStartHour, _silentStartMin));
                params.put("slientTo", getTimeString(_silentEndHour, _silentEndMin));
            } else {
                // Empty strings are how silence off is sent; the download parser reads empty
                // strings back as off.
                params.put("slientFrom", "");
                params.put("slientTo", "");
            }
            
            NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(_context,
                    new NHttpRequestHelper.Callback<Object>() {
                
                        @Override
                        public void onSuccess(Object data) {
                            SwitchLogger.d(LOG_TAG, "setting upload succ");
                            // Storage changes only here, after the server accepts; on error the
                            // failure is logged and the editor's values are not kept locally.
                            saveData();
                        }
                        
                        @Override
                        public void onError(int state, JSONObject json) {
                            SwitchLogger.w(LOG_TAG, "setting upload fail");
                        }
                        
                        @Override
                        public Object doParse(JSONObject json) throws JSONException {
                            return null;
                        }
                    }
            );
            helper.startGetting("/mobi/v6/user/push_setting_upload.json", params);
		}
		
		/**
		 * Writes every field, including the window times while silence is off, so times picked on
		 * screen are kept for next time.
		 */
		private void saveData() {
		    saveSound(_isSound);
		    saveVibration(_isVibration);
		    saveSilence(_isSilentSetting);
		    saveSilenceStartTimeHour(_silentStartHour);
		    saveSilenceStartTimeMinute(_silentStartMin);
		    saveSilenceEndTimeHour(_silentEndHour);
		    saveSilenceEndTimeMinute(_silentEndMin);
		}
	}
	
	
}
