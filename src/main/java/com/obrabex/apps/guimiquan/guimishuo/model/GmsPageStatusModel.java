/*
 * Holds a process-wide static flag and tab index that any code can set and read back later; they
 * start as false and 0.
 */
package com.obrabex.apps.guimiquan.guimishuo.model;

public class GmsPageStatusModel {

    private static boolean shouldSetNewTab = false;
    public static int newTabIndex = 0;
    
    public static void setShouldSetNewTab(boolean newTab) {
        shouldSetNewTab = newTab;
    }
    public static boolean isShouldSetNewTab() {
        return shouldSetNewTab;
    }
    
    public static int getNewTabIndex() {
        return newTabIndex;
    }
    
    public static void setNewTabIndex(int index) {
        newTabIndex = index;
    }
    
}
