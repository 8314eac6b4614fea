/*
 * Holds one prenatal check: its number, target pregnancy week, scheduled time in milliseconds and
 * description text. Helpers build an entry from JSON and compute a default date from the due date.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;

import org.json.JSONObject;

public class PregnancyCheckEntity {

    private int times;
    private int weeks;
    private long date;
    private String checkPoints;
    
    public PregnancyCheckEntity(int times, int weeks, Long date, String checkPoints) {
        this.times = times;
        this.weeks = weeks;
        this.date = date;
        this.checkPoints = checkPoints;
    }

    public int getTimes() {
        return times;
    }

    public int getWeeks() {
        return weeks;
    }
    
    public long getDate() {
        return date;
    }
    
    public void setDate(long date) {
        this.date = date;
    }

    public String getCheckPoints() {
        return checkPoints;
    }

    public static long getDefaultDate(long dueDate, int weeks) {
        // Counts back from the due date, taking 280 days as full term. Week 12 gives 84 - 280 =
        // -196, or 196 days before the due date.
        int offset = weeks * 7 - 280;
        long singleCheckDate = PregnancyTimeUtil.calcDate(dueDate, offset);
        return PregnancyTimeUtil.changeDateTime(singleCheckDate, 11, 8);
    }
    
    public static PregnancyCheckEntity parse(JSONObject jsonObj) {
        int times = jsonObj.optInt("times");
        int weeks = jsonObj.optInt("week");
        String checkPoints = jsonObj.optString("points");
        // Missing keys become 0 or an empty string. The date starts at zero, meaning unscheduled,
        // until the model fills it from storage or from the default.
        return new PregnancyCheckEntity(times, weeks, (long)0, checkPoints);
    }
}
