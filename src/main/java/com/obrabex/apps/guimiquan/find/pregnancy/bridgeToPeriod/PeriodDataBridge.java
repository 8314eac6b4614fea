/*
 * Copies the expected birth date between the period model and the pregnancy due-date model. The
 * period side holds the date in seconds and the pregnancy side in milliseconds, so each direction
 * multiplies or divides by 1000. Every method calls init on the shared PeriodModel instance before
 * reading or writing it.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod;

import android.content.Context;

import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyDataSync;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;

import java.util.Calendar;

public class PeriodDataBridge {
    
    public static void importDuedateFromPeriod(Context context) {
        PeriodModel.getInstance().init(context);
        long periodDueDate = PeriodModel.getInstance().getExpectedBirth();
        
        // The comparison is done in seconds, and integer division drops the sub-second part of the
        // local value. For example, a local date of 1,700,000,000,500 ms matches a period date of
        // 1,700,000,000 s, so nothing is saved or submitted.
        if(periodDueDate == PregnancyDueDateModel.getLocalPregnancyDueDate(context) / 1000) {
            return;
        }
        // This is reached only when the two dates differ. The date is saved in milliseconds, and
        // the check model is reset before any server submission.
        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(context, periodDueDate*1000);
        PregnancyDataSync.submitIfNeed(context);
    }
    
    public static void exportDuedateToPeriod(Context context) {
        PeriodModel pModel = PeriodModel.getInstance();
        pModel.init(context);
        
        long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(context);
        
        int year = PregnancyTimeUtil.getField(dueDate, Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January gives 0 and is passed on as 1.
        int month = PregnancyTimeUtil.getField(dueDate, Calendar.MONTH) + 1;
        int day = PregnancyTimeUtil.getField(dueDate, Calendar.DATE);
        pModel.setExpectedBirth(year, month, day);
    }
    
    public static long getDuedate(Context context) {
        PeriodModel.getInstance().init(context);
        long periodDueDate = PeriodModel.getInstance().getExpectedBirth();
        // The period value is converted to milliseconds, and zero is kept to mean that no date is
        // set.
        if (periodDueDate!=0) {
            return periodDueDate * 1000;
        }
        else {
            return 0;
        }
    }
}
