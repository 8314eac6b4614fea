/*
 * Wheel adapter with one fixed colon item, set as the separator between the hour and minute wheels
 * in CheckDatePicker.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import com.obrabex.apps.guimiquan.lib.wheel.WheelAdapter;

public class WheelColonAdapter implements WheelAdapter {

    @Override
    public String getItem(int index) {
        // Returns the colon for any index.
        return ":";
    }

    @Override
    public int getItemsCount() {
        return 1;
    }

    @Override
    public int getMaximumLength() {
        return 1;
    }

}
