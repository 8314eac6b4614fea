/*
 * Supplies a wheel with day labels through WheelAdapter, deriving count, labels and label width
 * from the two bounds.
 */
package com.obrabex.apps.guimiquan.period.picker.adapter;

import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

/**
 * The days from minValue to maxValue for a date wheel, each shown with the "日" suffix. Index i
 * maps to minValue + i.
 */
public class DayWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public DayWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // E.g. minValue 1 and index 4 give "5日"; an index outside the range gives null.
            return minValue + index + "日";
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both bounds are inclusive, e.g. 1..31 gives 31 items.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Digits of maxValue plus one for the suffix, e.g. 31 gives 3.
        return Integer.toString(maxValue).length() + 1;
    }
}
