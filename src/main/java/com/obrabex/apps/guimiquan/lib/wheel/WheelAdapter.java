/*
 * Supplies a wheel's item count, each item's text, and the longest item's length used for sizing.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    public int getItemsCount();

    /**
     * The text of the item at index, or null outside 0 .. getItemsCount() - 1.
     */
    public String getItem(int index);

    /**
     * The length of the longest item, which sets the wheel's width.
     */
    public int getMaximumLength();
}
