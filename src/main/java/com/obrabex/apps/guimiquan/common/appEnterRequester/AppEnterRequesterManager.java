/*
 * Runs the app-entry requesters. registerAll groups them under an "every_time" or a "daily"
 * strategy, runs every "every_time" requester at once, and runs the "daily" ones only when the
 * stored refresh time falls on a different calendar day from now. AppEnterRequesterStorage wraps a
 * SharedPreferences file named after the current uid, so each user's values stay separate. Its
 * plain key methods prefix each key with a per-requester name.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEnterRequesterManager {

    private Context context;
    private Map<String,List<AppEnterRequester>> strategyMapRequesters;
    private AppEnterRequesterStorage storage;

    public AppEnterRequesterManager(Context context) {
        super();
        this.context = context;
        this.strategyMapRequesters= new HashMap<String, List<AppEnterRequester>>();
        // Uses an empty prefix; the manager reads only the unprefixed refresh time through this
        // storage.
        this.storage = getStorage(context,"");
    }
    
    public void registerAll(Handler handler) {
        registerRequester(new VideoPermissionRequester(context), "every_time");
        registerRequester(new MedalNewRemindRequester(context), "every_time");
        registerRequester(new BgAndStickerNewRemindRequester(context), "daily");
        registerRequester(new PregnancyDueDateRequester(context), "every_time");
        registerRequester(new ArticlePermissionRequester(context), "every_time");
        // Both strategies are registered above, so the list lookups in requestEveryTime and
        // requestDaily find a list.
        requestEveryTime(handler);
        requestDaily(handler);
    }
    
    public static AppEnterRequesterStorage getStorage(Context context) {
        String uid = LoginBusiness.getInstance().getAccount().getUid();
        // Uses the same per-uid file as every requester, prefixed with this class's simple name;
        // the uid is read from the account at call time.
        return new AppEnterRequesterStorage(context, uid, AppEnterRequesterManager.class.getSimpleName());
    }

    public static AppEnterRequesterStorage getStorage(Context context, String uniqueName) {
        String uid = LoginBusiness.getInstance().getAccount().getUid();
        return new AppEnterRequesterStorage(context, uid,uniqueName);
    }

    private void registerRequester(AppEnterRequester requester,String strategy) {
        // Creates the list the first time a strategy is used; requesters run in registration
        // order.
        if (strategyMapRequesters.get(strategy)==null){
            strategyMapRequesters.put(strategy, new ArrayList<AppEnterRequester>());
        }
        strategyMapRequesters.get(strategy).add(requester);
    }
    
    private void requestEveryTime(Handler handler){
        List<AppEnterRequester> list=strategyMapRequesters.get("every_time");
        doRequest(list,handler);
    }
    private void requestDaily(Handler handler){
        if (isNeedUpdateFromNet()){
            List<AppEnterRequester> list=strategyMapRequesters.get("daily");
            doRequest(list,handler);
        }
    }
    /**
     * Example: a last refresh at 23:50 on one day and a current time of 00:10 the next day gives
     * true, while two times on the same date give false. A refresh time of 0, the default before
     * any is stored, falls on an earlier day and gives true. A clock at or before the stored time
     * gives false.
     */
    private boolean isNeedUpdateFromNet() {
        long lastRefreshTime = storage.getRefreshTime();
        long nowTime = System.currentTimeMillis();
        if (nowTime-lastRefreshTime<=0){
            return false;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastRefreshTime);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowTime);

        // Date, month and year are all compared, so the same day of the month in another month
        // still counts as a new day.
        boolean isDaySame = last.get(Calendar.DATE) == now.get(Calendar.DATE);
        boolean isMonthSame = last.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        boolean isYearSame = last.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        return !(isDaySame&&isMonthSame&&isYearSame);
    }

    private void doRequest(List<AppEnterRequester> requesterList, Handler handler) {
        for (AppEnterRequester requester:requesterList){
            requester.request(handler);
        }
    }
    
    public static class AppEnterRequesterStorage {
        
        private SharedPreferences sharedPreferences;
        /**
         * This key is not prefixed, so every storage of the same user shares one refresh time.
         */
        private final String REFRESH_TIME_KEY = "refresh_time";
        private String uniqueName;
        private AppEnterRequesterStorage(Context context, String uid, String uniqueName) {
            this.uniqueName = uniqueName;
            // The file name depends only on the uid, and requesters are told apart by key prefix.
            // For example, uniqueName "pregnancy_due_date_key" and key "has_request_once" become
            // "pregnancy_due_date_keyhas_request_once".
            String key = "update_"+uid;
            sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        }

        public void setRefreshTime(long time) {
            sharedPreferences.edit().putLong(REFRESH_TIME_KEY, time).commit();
        }
        public long getRefreshTime(){
            return sharedPreferences.getLong(REFRESH_TIME_KEY, 0);
        }

        public long getLong(String key) {
            return sharedPreferences.getLong(uniqueName + key, 0);
        }

        public boolean getBoolean(String key) {
            return sharedPreferences.getBoolean(uniqueName + key, false);
        }

        public String getString(String key) {
            return sharedPreferences.getString(uniqueName + key, "");
        }

        public void putString(String key, String value) {
            sharedPreferences.edit().putString(uniqueName + key, value).commit();
        }

        public void putLong(String key, long value) {
            sharedPreferences.edit().putLong(uniqueName + key, value).commit();
        }

        public void putBoolean(String key, boolean value) {
            sharedPreferences.edit().putBoolean(uniqueName + key, value).commit();
        }
        
        /**
         * The CustomKey methods skip the prefix, so their values are shared by every storage of
         * the same user.
         */
        public long getLongCustomKey(String key) {
            return sharedPreferences.getLong(key,0);
        }
        public void putLongCustomKey(String key, long value) {
            sharedPreferences.edit().putLong(key, value).commit();
        }
        
        public boolean getBooleanCustomKey(String key) {
            return sharedPreferences.getBoolean(key, false);
        }
        public void putBooleanCustomKey(String key, boolean value) {
            sharedPreferences.edit().putBoolean(key, value).commit();
        }
    }
}
