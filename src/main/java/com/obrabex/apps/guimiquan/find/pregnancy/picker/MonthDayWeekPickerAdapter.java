/*
 * Wheel adapter with one item per day from minDate through maxDate, both ends included, each
 * labelled with the month-day text and weekday from PregnancyTimeUtil. The item index is the day
 * offset from minDate, the same mapping CheckDatePicker uses to set and read its date wheel.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

public class MonthDayWeekPickerAdapter implements WheelAdapter {
    private long minDate;
    private long maxDate;
    
    public MonthDayWeekPickerAdapter(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    public int getItemsCount() {
        // The +1 counts both end days, so equal minDate and maxDate still give one item.
        return PregnancyTimeUtil.getDaysBetween(minDate, maxDate) + 1;
    }

    @Override
    public String getItem(int index) {
        long date = PregnancyTimeUtil.calcDate(minDate, index);
        String monthDay = PregnancyTimeUtil.convertLongToDateMonthDay(date);
        String week = PregnancyTimeUtil.numToDayOfWeekString(PregnancyTimeUtil.getWeek(date));
        String text = monthDay + "   " + week;
        // Pads a short month-day text up to the 11-character reference label so the weekday stays
        // in one column; a 9-character label gets 2 spaces inserted before the three-space gap.
        if (text.length() < "12月15日   周一".length()) {
            int spaceLen = "12月15日   周一".length() - text.length();
            StringBuilder spaceBuilder = new StringBuilder();
            for (int i = 0; i < spaceLen; i++) {
                spaceBuilder.append(" ");
            }
            text = monthDay + spaceBuilder.toString() + "   " + week;
        }
        return text;
    }

    @Override
    public int getMaximumLength() {
        // The reference width plus 2 spare characters.
        return "12月15日   周一".length() + 2;
    }

}
