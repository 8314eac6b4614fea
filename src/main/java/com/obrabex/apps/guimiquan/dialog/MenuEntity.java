/*
 * Immutable pair of an icon resource id and its label: there are no setters, so an entry cannot
 * change once it is built.
 */
package com.obrabex.apps.guimiquan.dialog;

/**
 * One entry of the top menu: its icon and its text.
 */
public class MenuEntity {

    private int resId;
    private String desc;

    public MenuEntity(int resId, String desc) {
        this.resId = resId;
        this.desc = desc;
    }

    public int getResId() {
        return resId;
    }

    public String getDesc() {
        return desc;
    }
}
