/*
 * Fetches the pregnancy due date from the server once per user, and only when none is set on the
 * device. It saves the server value, or else the device default.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyDataSync;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;

public class PregnancyDueDateRequester extends AppEnterRequester{
 
    public PregnancyDueDateRequester(Context context) {
        super(context, "pregnancy_due_date_key");
    }

    @Override
    public void request(final Handler handler) {
        // Three guards skip the request: the user is signed out, the date was already fetched
        // once, or a due date is already set locally.
        if (!LoginBusiness.getInstance().isLogon()) {
            return;
        }
        if (hasRequestOnce()) {
            return;
        }
        if (PregnancyDueDateModel.hasSetupDueDate(context)) {
            return;
        }
        PregnancyDataSync.requestPregnancyData(context, new PregnancyDataSync.HttpCallback() {
            @Override
            public void onSucc(Long dueDate) {
                // Marked only on success, so after an error the request is tried again on the next
                // entry.
                storage.putBoolean("has_request_once", true);
                
                long defaultPregnancyDueDate = PregnancyDueDateModel.getDeviceDefaultPregnancyDueDate(context);
                
                // the server's due date wins; the device default is only a fallback
                if (dueDate != 0) {
                    PregnancyDueDateModel.savePregnancyDueDate(context, dueDate);
                    return;
                }
                
                // If both dates are 0, nothing is saved, yet has_request_once stays true, so no
                // further fetch happens for this user.
                if (defaultPregnancyDueDate != 0) {
                    PregnancyDueDateModel.savePregnancyDueDate(context, defaultPregnancyDueDate);
                    return;
                }
            }
            @Override
            public void onError() {
            }
        });
    }
    
    private boolean hasRequestOnce() {
        return storage.getBoolean("has_request_once");
    }
    
}
