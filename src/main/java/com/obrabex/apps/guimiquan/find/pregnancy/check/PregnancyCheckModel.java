/*
 * Builds the list of prenatal checks from a bundled JSON asset and overlays dates saved in a
 * key-value store. It also sends user-changed dates to the server. The list is static, so all
 * instances share it, and it is parsed only while empty. The store name includes the user id when
 * logged in, which keeps each account's dates, alarm switch and per-check submitted and alarmed
 * flags apart. Construction gives every check still at zero a default date from the due date, but
 * only once a due date is set.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyCheckModel {
    
    private Context context;
    private KvStorage checkDateStorage;
    
    /**
     * Shared by every instance, the activity and the adapter. Entries are changed in place rather
     * than replaced, so all holders see updates.
     */
    private static List<PregnancyCheckEntity> checkList = new ArrayList<PregnancyCheckEntity>();
    
    public interface HttpCallback {
        void onSucc();
        void onError();
    }
    
    public PregnancyCheckModel(Context context) {
        this.context = context;
        
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(50);
        strategy.setLruThreshold(15);
        if(PregnancyLoginBussiness.isLogon()) {
            checkDateStorage = new KvStorage(context, "pregnancy_check_date" + PregnancyLoginBussiness.getUid(), strategy);
        }
        else {
            checkDateStorage = new KvStorage(context, "pregnancy_check_date", strategy);
        }
        
        initStorage();
    }
    
    private void initStorage() {
        // Without a due date, entries keep date zero until a later construction or reset runs
        // after one is set.
        if(!PregnancyDueDateModel.hasSetupDueDate(context)) {
            return;
        }

        long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(context);
        List<PregnancyCheckEntity> list = getList();
        for(PregnancyCheckEntity item : list) {
            // Saved dates are kept. Only zero dates get a default, which is persisted through the
            // two-argument setDate, so it is stored locally but not submitted.
            if(item.getDate() != 0) {
                continue;
            }
            long newDate = PregnancyCheckEntity.getDefaultDate(dueDate, item.getWeeks());
            item.setDate(newDate);
            setDate(item.getTimes(), newDate);
        }
    }
    
    /**
     * Clearing the list makes getList parse the asset again, and clearing the store drops all
     * saved dates. Every entry therefore comes back at zero and is then given its default.
     */
    public void reset() {
        checkList.clear();
        checkDateStorage.clear();
        initStorage();
    }
    
    public void setDate(int times, long date) {
        setDate(null, times, date);
    }
    
    /**
     * Updates the first entry with a matching number. The date is still stored and the alarmed
     * flag cleared even when no entry matches. With an activity, the submitted flag is cleared
     * first so that submit does not skip this check.
     */
    public void setDate(BaseActivity activity, int times, long date) {
        for(PregnancyCheckEntity item : checkList) {
            if(item.getTimes() != times) {
                continue;
            }
            item.setDate(date);
            if(null != activity) {
                setSubmitted(times, false);
                submit(activity, item, null);
            }
            break;
        }
        checkDateStorage.set(String.valueOf(times), String.valueOf(date));
        setHasAlarmed(times, false);
    }

    public void setAlarmSwitch(boolean isOn) {
        checkDateStorage.set("alarm_switch", String.valueOf(isOn));
    }
    
    public boolean isAlarmSwitchOn() {
        String result = checkDateStorage.get("alarm_switch");
        // Boolean.valueOf returns false for null or any text other than "true", so a switch never
        // set reads as off.
        return Boolean.valueOf(result);
    }
    
    public void setHasAlarmed(int times, boolean hasAlarmed) {
        checkDateStorage.set("has_alarm_" + times, String.valueOf(hasAlarmed));
    }
    public boolean hasAlarmed(int times) {
        String ret = checkDateStorage.get("has_alarm_" + times);
        return Boolean.valueOf(ret);
    }
    public List<PregnancyCheckEntity> getList() {
        // Parsing happens only when the list is empty, so the asset is read once per process
        // unless reset clears the list.
        if(checkList.isEmpty()) {
            checkList.addAll(parse());
        }
        return checkList;
    }
    
    private List<PregnancyCheckEntity> parse() {
        List<PregnancyCheckEntity> ret = new ArrayList<PregnancyCheckEntity>();
        StringBuffer data = getCheckFormInfo();
        try {
            String dataString = data.toString();
            JSONObject jsonObj = new JSONObject(dataString);
            JSONArray array = jsonObj.getJSONArray("data");
            for(int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = array.getJSONObject(i);
                PregnancyCheckEntity item = PregnancyCheckEntity.parse(jsonItem);
                // A saved date, stored under the check number as text, overrides the zero set by
                // the entry parser.
                String date = checkDateStorage.get(String.valueOf(item.getTimes()));
                if(!TextUtils.isEmpty(date)) {
                    item.setDate(Long.valueOf(date));
                }
                ret.add(item);
            }
            // Sorting by check number gives the ascending order the activity relies on when it
            // reads neighbouring dates for the picker range.
            sort(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    private StringBuffer getCheckFormInfo() {
        StringBuffer ret = new StringBuffer();
        try {
            InputStreamReader isReader = new InputStreamReader(context.getResources()
                    .getAssets().open("pregnant_check.json"));
            BufferedReader bReader = new BufferedReader(isReader);
            // The asset is read in chunks of up to 1024 characters and appended until read returns
            // -1.
            char[] data = new char[1024];
            int count;
            while ((count = bReader.read(data)) != -1) {
                ret.append(data, 0, count);
            }
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Any read failure makes this return null instead of partial text.
        return null;
    }

    public Boolean hasSubmit(int times) {
        String ret = checkDateStorage.get("has_submit_" + times);
        return Boolean.valueOf(ret);
    }
    
    public void setSubmitted(int times, boolean submit) {
        checkDateStorage.set("has_submit_" + times, String.valueOf(submit));
    }
    /**
     * Uses a fresh model only to read flags; it shares the static list. The date is skipped when
     * it was already submitted, is zero, or still equals its default, and also when the user is
     * logged out. Otherwise it is sent in seconds. The submitted flag is set only on success, so a
     * failed request leaves the check to be sent on a later call.
     */
    public static void submit(final Context context, PregnancyCheckEntity checkEntity, final HttpCallback callback) {
        long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(context);
        final PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
        final int times = checkEntity.getTimes();
        final long date = checkEntity.getDate();
        if(checkModel.hasSubmit(times)) {
            return;
        }
        // Default dates are never sent. A check the user never moved keeps exactly
        // getDefaultDate's value and stops here.
        if(date == PregnancyCheckEntity.getDefaultDate(dueDate, checkEntity.getWeeks()) || date == 0) {
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        if(!PregnancyLoginBussiness.isLogon()) {
            return;
        }
        params.put("auth", PregnancyLoginBussiness.getAuth());
        params.put("pauth", PregnancyLoginBussiness.getPauth());
        params.put("gcTimes", String.valueOf(times));
        params.put("gcDateline", String.valueOf(date / 1000)); // s
        new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public Object doParse(JSONObject jSONObject) throws JSONException {
                return new Object();
            }

            @Override
            public void onSuccess(Object object) {
                if(context == null) {
                    return;
                }
                if(null != callback) {
                    callback.onSucc();
                }
                // The flag is set after the caller's callback runs, on the model created for this
                // request.
                checkModel.setSubmitted(times, true);
            }

            @Override
            public void onError(int errcode, JSONObject jsonObj) {
                if(null != callback) {
                    callback.onError();
                }
            }
            
        }).startGetting("/mobi/v6/gestation/save_data.json", params);
    }
    
    /**
     * Orders entries by ascending check number. Collections.sort is stable, so entries with equal
     * numbers keep their parsed order.
     */
    private static void sort(List<PregnancyCheckEntity> list) {
        Collections.sort(list, new Comparator<PregnancyCheckEntity>() {
            @Override
            public int compare(PregnancyCheckEntity obj1, PregnancyCheckEntity obj2) {
                if(obj1.getTimes() < obj2.getTimes()) {
                    return -1;
                }
                if(obj1.getTimes() > obj2.getTimes()) {
                    return 1;
                }
                return 0;
            }
        });
    }
}
