/*
 * Decides whether a given moment falls inside the user's daily silent window, and can play a short
 * vibration. The switch and window are read from MMSExtentModel on each call, so later changes
 * take effect at once. Times compare at minute precision in the default time zone.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.content.Context;
import android.os.Vibrator;

import com.obrabex.apps.guimiquan.util.ULog;

import java.util.Calendar;
import java.util.Date;

public class NotifyManager {
	private static NotifyManager instance	= null;
	private Context	context;

	public static synchronized NotifyManager instance(Context context){
		if (instance == null){
			instance	= new NotifyManager(context);
		}
		return instance;
	}

	private NotifyManager(Context context){
		this.context	= context;
	}

	/**
	 * Returns false whenever the silence switch is off, whatever the time.
	 */
	public boolean isSilence(long timeMillis){
		boolean silence	= false;

		MMSExtentModel	entity	= MMSExtentModel.instance(context);
		if (entity.isSilence()){
			silence	= isInSilenceTime(timeMillis);
		}

		return silence;
	}

	private boolean isInSilenceTime(long timeMillis){
		boolean inSilenceTime	= false;

        MMSExtentModel model                    = MMSExtentModel.instance(context);
        int startHour  = model.getSilenceStartTimeHour();
        int startMinute  = model.getSilenceStartTimeMinute();
        int endHour    = model.getSilenceEndTimeHour();
        int endMinute  = model.getSilenceEndTimeMinute();

		Calendar	sCalendar	= Calendar.getInstance();
        sCalendar.setTime(new Date(timeMillis));
        int currHour    = sCalendar.get(Calendar.HOUR_OF_DAY); // 24小时制
        int currMinute  = sCalendar.get(Calendar.MINUTE);
        
        int cCompareE   = compare(currHour, currMinute, endHour, endMinute);
        // The order of start against end picks the case: start before end is a window within one
        // day, equal is a one-minute window, and start after end is a window that runs past
        // midnight.
        int sCompareE   = compare(startHour, startMinute, endHour, endMinute);
        ULog.d("sCompareE=" + sCompareE);
        switch (sCompareE) {
            case -1:
                // Both ends count as inside, so 13:00 to 14:00 holds 13:00, 13:30 and 14:00.
                if (compare(startHour, startMinute, currHour, currMinute) != 1 && cCompareE != 1) {
                    inSilenceTime = true;
                }
                break;
            case 0:
                if (cCompareE == 0) {
                    inSilenceTime = true;
                }
                break;
            case 1:
                // Inside when at or after the start, or at or before the end. With 23:00 to 08:00,
                // 07:30 is inside because it is before the end, and 12:00 is outside because it is
                // after the end and before the start.
                if (compare(startHour, startMinute, currHour, currMinute) != 1 || cCompareE != 1) {
                    inSilenceTime = true;
                }
                break;
            default:
                break;
        }

		return inSilenceTime;
	}
	
	public void playVibrate(){
	    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    // Waits 50 ms, vibrates for 400 ms, and with repeat index -1 plays the pattern once.
	    vibrator.vibrate(new long[]{50,400}, -1);
	}
	
	private int compare(int hour1, int min1, int hour2, int min2) {
        if (hour1 < hour2) {
            return -1;
        } else if (hour1 > hour2) {
            return 1;
        } else if (min1 < min2) {
            return -1;
        } else if (min1 > min2) {
            return 1;
        } else {
            return 0;
        }
    }

	
}
