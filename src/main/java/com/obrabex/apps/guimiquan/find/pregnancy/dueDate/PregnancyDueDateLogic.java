/*
 * Static helpers for the due date screens: working out a due date from a cycle, sending a date to
 * the server, storing it and moving to the info screen, and styling the submit button as enabled.
 * All storage and network work is handed to PregnancyDueDateModel.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoActivity;

public class PregnancyDueDateLogic {
    
    /**
     * Shifts the 280-day term by how far the cycle differs from 28 days, e.g. a 30-day cycle gives
     * 282 and a 26-day cycle 278, then hands the start time and day count to
     * PregnancyTimeUtil.calcDate.
     */
    public static long calcPregnancyDueDate(long lastMenstruationDate, int menstruationPeriod) {
        //use last menstruationPeriod to calc
        int calcDay = 280 + menstruationPeriod - 28;
        
        return PregnancyTimeUtil.calcDate(lastMenstruationDate, calcDay);
    }
    
    public static void submit(Context context, long dueDate, PregnancyDueDateModel.HttpCallback callback) {
        PregnancyDueDateModel.submitPregnancyDueDate(context, dueDate, callback);
    }
    
    /**
     * Unlike saveAndJumpToPregnancyInfoActivity, also resets the checkup model and the growth
     * alarm trigger storage; both finish the calling activity after starting the info screen, so
     * it leaves the back stack.
     */
    public static void saveAndResetCheckModelAndJumpToPregnancyInfoActivity(Activity activity, long dueDate) {
        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(activity, dueDate);
        PregnancyInfoActivity.start(activity);
        activity.finish();
    }
    
    public static void saveAndJumpToPregnancyInfoActivity(Activity activity, long dueDate) {
        PregnancyDueDateModel.savePregnancyDueDate(activity, dueDate);
        PregnancyInfoActivity.start(activity);
        activity.finish();
    }
    
    /**
     * Background and text colour name a drawable and a colour state list.
     */
    public static void makeSubmittingAllowed(Activity activity, TextView textView) {
        textView.setBackgroundResource(R.drawable.pregnancy_due_date_submit_bg);
        textView.setTextColor(activity.getResources().getColorStateList(R.color.pregnancy_due_date_submit_text));
    }
    
    /**
     * Styles the view first, then runs the callback, which must not be null.
     */
    public static void makeSubmittingAllowed(Activity activity, TextView textView, OnSubmittingAllowed callback) {
        makeSubmittingAllowed(activity, textView);
        callback.onSubmittingAllowed();
    }
    
    public interface OnSubmittingAllowed {
        public void onSubmittingAllowed();
    }
}
