/*
 * Collected hair style item whose id goes to BaseItemEntity. The package-private accessors limit
 * filling and reading to the myCollection package.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;

/**
 * 我的收藏（扎发大全）
 */
public class MyCollectionHairStyleEntity extends BaseItemEntity {

    private static final long serialVersionUID  = 1L;
    /**
     * Fields start as empty strings, so getters return "" rather than null until set.
     */
    private String  icon        = "";
    private String  title       = "";
    private String  readCount   = "";

    public MyCollectionHairStyleEntity(String id) {
        super(id);
    }

    String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getReadCount() {
        return readCount;
    }

    void setReadCount(String readCount) {
        this.readCount = readCount;
    }
}
