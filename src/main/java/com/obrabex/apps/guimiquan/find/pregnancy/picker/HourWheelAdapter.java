/*
 * Wheel adapter that shows the whole numbers from minValue to maxValue inclusive as two-digit
 * hours with two leading spaces; for example, index 5 of (0, 23) gives "  05".
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

public class HourWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    
    public HourWheelAdapter() {
        // The no-argument form covers 0 to 9 only.
        this(0, 9);
    }
    
    public HourWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0 to count-1 return null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return "  " + (value < 10 ? "0" + value : Integer.toString(value));
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Fixed at 4 characters, the width of the widest hour label.
        return "  23".length();
    }
}
