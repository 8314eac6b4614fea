/*
 * Wheel adapter that lists the integers from minValue to maxValue inclusive, each followed by a
 * day suffix.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

public class PeriodPickerAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    
    public PeriodPickerAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The integer addition happens before string concatenation, so index 2 from 15 gives
            // "17" plus the suffix; out-of-range indexes return null.
            return minValue + index + "天";
        }
        return null;
    }
    
    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Width is the digit count of the larger magnitude, plus one for a minus sign when
        // minValue is negative, plus 6; for example, (15, 100) gives 3 + 6 = 9.
        int len = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            len++;
        }
        return len + 6;
    }
}
