/*
 * Wheel adapter that shows minValue to maxValue inclusive as two-digit minutes followed by two
 * spaces; for example, index 7 of (0, 59) gives "07  ".
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

public class MinuteWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    
    public MinuteWheelAdapter() {
        // The no-argument form covers 0 to 9 only.
        this(0, 9);
    }
    
    public MinuteWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0 to count-1 return null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return (value < 10 ? "0" + value : Integer.toString(value)) + "  ";
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Fixed at 4 characters, the width of the widest minute label.
        return "59  ".length();
    }
}
