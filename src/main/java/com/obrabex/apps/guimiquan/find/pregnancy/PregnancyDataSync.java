/*
 * Pushes locally kept pregnancy data to the server and pulls the server copy back. submitIfNeed
 * sends the due date first, unless it was already submitted, and then resends every stored
 * prenatal check date; neither step submits anything when no user is logged in.
 * requestPregnancyData fetches the server copy with the account's auth values. While parsing, it
 * writes each returned check date into the local check model, then hands the due date, in
 * milliseconds, to the caller's HttpCallback.
 */
package com.obrabex.apps.guimiquan.find.pregnancy;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckModel;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateLogic;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyDataSync {

    /**
     * Result callback for requestPregnancyData; onSucc receives the due date already converted
     * from the server's seconds to milliseconds.
     */
    public interface HttpCallback {
        void onSucc(Long edc);
        void onError();
    }

    public static void submitIfNeed(Context context) {
        submitDueDate(context);
        submitCheckDates(context);
    }

    private static void submitCheckDates(Context context) {
        // The login check comes before any local read, so a logged-out call touches no check data.
        if (!PregnancyLoginBussiness.isLogon()) {
            return;
        }
        PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
        List<PregnancyCheckEntity> checks = checkModel.getList();
        // Every stored check is submitted on each call, since this method keeps no record of which
        // were sent before, and the null callback ignores each outcome.
        for (PregnancyCheckEntity check : checks) {
            PregnancyCheckModel.submit(context, check, null);
        }
    }

    private static void submitDueDate(Context context) {
        boolean hasSubmit = PregnancyDueDateModel.hasSubmitDueDate(context.getApplicationContext());
        if (hasSubmit) {
            return;
        }
        long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(context.getApplicationContext());
        // An invalid stored value falls back to the device default, so a due date is always chosen
        // before the login check below.
        if(!PregnancyDueDateModel.isValueValid(dueDate)) {
            dueDate = PregnancyDueDateModel.getDeviceDefaultPregnancyDueDate(context.getApplicationContext());
        }
        // The due date is worked out before this check, so a logged-out call still reads local
        // storage but submits nothing.
        if (!PregnancyLoginBussiness.isLogon()) {
            return;
        }
        // Both callbacks are empty, so a failed submission is not retried here; whether
        // hasSubmitDueDate later returns true is left to PregnancyDueDateLogic.
        PregnancyDueDateLogic.submit(context, dueDate, new PregnancyDueDateModel.HttpCallback() {
            @Override
            public void onSucc() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public static void requestPregnancyData(final Context context, final HttpCallback callback) {
        // When logged out the method returns without calling either callback, so a caller waiting
        // on HttpCallback gets no answer.
        if(!PregnancyLoginBussiness.isLogon()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", PregnancyLoginBussiness.getAuth());
        params.put("pauth", PregnancyLoginBussiness.getPauth());
        new NHttpRequestHelper<Long>(context, new NHttpRequestHelper.Callback<Long>() {

            @Override
            public void onSuccess(Long edc) {
                if (null != callback) {
                    callback.onSucc(edc);
                }
            }

            @Override
            public void onError(int statusCode, JSONObject response) {
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public Long doParse(JSONObject response) throws JSONException {
                long edc;
                // 返回字段说明：
                // check	各次产检时间（秒），键为第几次
                // edc	预产期（秒）

                JSONObject data = response.getJSONObject("data");
                // The "data" object is required, but "edc" is optional: optLong yields 0 when it
                // is absent, so edc becomes 0. Seconds become milliseconds, so 86400 gives
                // 86400000.
                edc = data.optLong("edc") * 1000;
                JSONObject checkDate = data.optJSONObject("check");
                if (null != checkDate) {
                    // Check dates are stored during parsing, before onSuccess runs, so they are
                    // kept even when the caller passed a null callback.
                    PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
                    Iterator<String> iter = checkDate.keys();
                    String key;
                    while (iter.hasNext()) {
                        key = iter.next();
                        // Keys are check numbers as text; a non-numeric key throws
                        // NumberFormatException, which the JSONException catch around doParse does
                        // not take.
                        int which = Integer.valueOf(key);
                        // For example, key "2" with value 86400 stores 86400000 as the date of
                        // check number 2.
                        long date = checkDate.getLong(key) * 1000;
                        checkModel.setDate(which, date);
                    }
                }

                return edc;
            }
        }

        ).startGetting("/mobi/v6/gestation/base_data.json", params);

    }

}
