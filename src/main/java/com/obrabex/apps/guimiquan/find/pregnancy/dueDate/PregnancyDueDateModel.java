/*
 * Keeps the pregnancy due date and related cycle values in SharedPreferences and syncs the date to
 * the server. Each read or write opens a per-account preference file when signed in and a shared
 * default file otherwise, so the login state at call time decides which copy is touched. Saving a
 * date marks it unsubmitted and exports it to the period data; a successful submit marks it
 * submitted. A stored value of zero means unset.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.BabyGrowthAlarmTriggerStorage;
import com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod.PeriodDataBridge;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyDueDateModel {
    /**
     * Does nothing when signed out, and the callback is then never called. The date comes in
     * milliseconds and is sent as whole seconds, e.g. 1500000000999 becomes "1500000000".
     */
    public static void submitPregnancyDueDate(final Context context, long dueDate, final HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        if (PregnancyLoginBussiness.isLogon()) {
            params.put("auth", PregnancyLoginBussiness.getAuth());
            params.put("pauth", PregnancyLoginBussiness.getPauth());
            long secondTime = dueDate / 1000;
            String edcStr = String.valueOf(secondTime);
            params.put("edc", edcStr);
            // 需要调用接口同步给服务器
            NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {
                @Override
                public Object doParse(JSONObject json) throws JSONException {
                    // The reply body is ignored.
                    return new Object();
                }
                
                @Override
                public void onSuccess(Object bean) {
                    if(null == context){
                        return ;
                    }
                    // The callback runs before the submitted flag is written, so a callback
                    // reading hasSubmitDueDate still sees the old value.
                    if (callback != null) {
                        callback.onSucc();
                    }
                    setHasSubmitDueDate(context, true);
                }
                
                @Override
                public void onError(int i, JSONObject jsonObject) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError();
                }
            });
            helper.startGetting("/mobi/v6/gestation/save_data.json", params);
        }
    }
    
    /**
     * Reads from the account or default file, per the current login; 0 when nothing is stored.
     */
    public static long getLocalPregnancyDueDate(Context context) {
        Storage storage = getStorage(context);
        return storage.getLong(KEY_PREGNANCY_DUE_DATE, 0L);
    }
    
    public static void savePregnancyDueDateAndResetCheckModel(Context context, long dueDate) {
        // Saves first, which also marks the date unsubmitted and exports it to period data, then
        // resets the checkup model and growth alarm triggers.
        savePregnancyDueDate(context, dueDate);
        PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
        checkModel.reset();
        BabyGrowthAlarmTriggerStorage triggerStorage = new BabyGrowthAlarmTriggerStorage(context);
        triggerStorage.reset();
    }
    
    public static void savePregnancyDueDate(Context context, long dueDate) {
        Storage storage = getStorage(context);
        storage.putLong(KEY_PREGNANCY_DUE_DATE, dueDate);
        // A newly saved date has not reached the server yet; only a successful
        // submitPregnancyDueDate sets this back to true.
        setHasSubmitDueDate(context, false);
        //将预产期数据导入经期
        PeriodDataBridge.exportDuedateToPeriod(context);
    }
    
    public static void saveMenstruationPeriod(Context context, int menstruationPeriod) {
        Storage storage = getStorage(context);
        // The int cycle length is widened and stored as a long, so it has to be read back with
        // getLong.
        storage.putLong(KEY_MENSTRUATION_PERIOD, menstruationPeriod);
    }
    
    public static void saveLastMenstruationDate(Context context, long lastMenstruationDate) {
        Storage storage = getStorage(context);
        storage.putLong(KEY_LAST_MENSTRUATION_DATE, lastMenstruationDate);
    }
    
    public static boolean hasSubmitDueDate(Context context) {
        Storage storage = getStorage(context);
        return storage.getBoolean(KEY_HAS_SUBMIT_DUE_DATE, false);
    }
    
    public static boolean hasSetupDueDate(Context context) {
        // True for any nonzero date stored in the current file.
        return isValueValid(getLocalPregnancyDueDate(context));
    }
    
    public static void setHasSubmitDueDate(Context context, boolean submit) {
        Storage storage = getStorage(context);
        storage.putBoolean(KEY_HAS_SUBMIT_DUE_DATE, submit);
    }
    
    public interface HttpCallback {
        public void onSucc();
        public void onError();
    }
    
    /**
     * A new Storage, and so a fresh SharedPreferences lookup, is made on each call.
     */
    private static Storage getStorage(Context context) {
        //when logon, return account storage
        if (PregnancyLoginBussiness.isLogon()) {
            return new Storage(context, PregnancyLoginBussiness.getUid());
        }
        return getDefaultStorage(context);
    }
    
    private static Storage getDefaultStorage(Context context) {
        return new Storage(context, "default");
    }
    
    /**
     * Always reads the default file, even when signed in, so a date saved while signed out can be
     * reused after login.
     */
    public static long getDeviceDefaultPregnancyDueDate(Context context) {
        return getDefaultStorage(context).getLong(KEY_PREGNANCY_DUE_DATE, 0L);
    }
    
    /**
     * Kept in the default file, so it applies to the device rather than to an account.
     */
    public static boolean hasEnterDueDateActivity(Context context) {
        return getDefaultStorage(context).getBoolean(KEY_HAS_ENTER_DUE_DATE_ACTIVITY, false);
    }
    
    public static void setHasEnterDueDateActivity(Context context) {
        getDefaultStorage(context).putBoolean(KEY_HAS_ENTER_DUE_DATE_ACTIVITY, true);
    }
    
    /**
     * Zero is the only value treated as unset; negative values pass.
     */
    public static boolean isValueValid(long value) {
        return value != 0L;
    }
    
    /**
     * The same keys are used in both the account files and the default file.
     */
    private static final String KEY_LAST_MENSTRUATION_DATE = "LAST_MENSTRUATION_DATE";
    private static final String KEY_MENSTRUATION_PERIOD = "MENSTRUATION_PERIOD";
    private static final String KEY_PREGNANCY_DUE_DATE = "PREGNANCY_DUE_DATE";
    private static final String KEY_HAS_SUBMIT_DUE_DATE = "KEY_HAS_SUBMIT_DUE_DATE";
    private static final String KEY_HAS_ENTER_DUE_DATE_ACTIVITY = "KEY_HAS_ENTER_DUE_DATE_ACTIVITY"; 
    
    private static class Storage {
        private SharedPreferences sharedPreferences;
        
        private Storage(Context context, String uid) {
            // The file name is "pregnancy_" plus the uid or "default", e.g. uid 42 gives
            // "pregnancy_42".
            sharedPreferences = context.getSharedPreferences("pregnancy_" + uid, Context.MODE_PRIVATE);
        }
        
        public long getLong(String key, long defValue) {
            return sharedPreferences.getLong(key, defValue);
        }
        
        public void putLong(String key, long value) {
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            sharedPreferences.edit().putLong(key, value).commit();
        }
        
        public boolean getBoolean(String key, boolean defValue) {
            return sharedPreferences.getBoolean(key, defValue);
        }

        public void putBoolean(String key, Boolean value) {
            sharedPreferences.edit().putBoolean(key, value).commit();
        }
    }
}
