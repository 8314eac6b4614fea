/*
 * Carries one downloaded copy of the message settings, turning the server's two window strings
 * into hour and minute fields. The silence flag is set by whether both strings are present and
 * parse. It is built by the download parser in MMSExtentModel and read through getters.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifySettingEntity {	
	private boolean _isSound = true;
	private boolean _isVibration = true;
	private boolean _isSilentSetting = false;
	private int 	_silentStartHour = 00;
	private int 	_silentStartMin = 00;
	private int 	_silentEndHour = 00;
	private int 	_silentEndMin = 00;

	NotifySettingEntity(boolean isSound, boolean isVibration,
	        String silentFrom, String silentTo) {
	    _isSound = isSound;
	    _isVibration = isVibration;
	    parseSilentTime(silentFrom, silentTo);
	}
	
	private void parseSilentTime(String silentFrom, String silentTo) {
	    // An empty or null string on either side means silence off, and the window fields keep
	    // their zero defaults.
	    if (TextUtils.isEmpty(silentFrom) || TextUtils.isEmpty(silentTo)) {
	        _isSilentSetting = false;
	        return;
	    }
	    
	    // the uploaded times are written in 24-hour form
	    String pattern = "HH:mm";
	    // Parsing and getHours both use the default time zone, so "23:30" gives hour 23 and minute
	    // 30.
	    SimpleDateFormat format = new SimpleDateFormat(pattern);
	    try {
            Date dateFrom = format.parse(silentFrom);
            Date dateTo = format.parse(silentTo);
            
            _silentStartHour = dateFrom.getHours();
            _silentStartMin = dateFrom.getMinutes();
            _silentEndHour = dateTo.getHours();
            _silentEndMin = dateTo.getMinutes();
            
            _isSilentSetting = true;
        } catch (ParseException e) {
            e.printStackTrace();
            // The fields are assigned only after both strings parse, so on failure they all stay
            // at zero.
            _isSilentSetting = false;
        }
	}
	
    public boolean isSound() {
        return _isSound;
    }

    public boolean isVibration() {
        return _isVibration;
    }

    public boolean isSilentSetting() {
        return _isSilentSetting;
    }

    public int getSilentStartHour() {
        return _silentStartHour;
    }

    public int getSilentStartMin() {
        return _silentStartMin;
    }

    public int getSilentEndHour() {
        return _silentEndHour;
    }

    public int getSilentEndMin() {
        return _silentEndMin;
    }
}
