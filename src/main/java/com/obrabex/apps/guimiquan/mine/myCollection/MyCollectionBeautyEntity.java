/*
 * Collected beauty item whose id goes to BaseItemEntity. The accessors are package-private, so
 * only code in the myCollection package fills and reads it.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;

/**
 * 我的收藏（美丽秘诀）
 */
public class MyCollectionBeautyEntity extends BaseItemEntity {

    private static final long serialVersionUID  = 1L;
    /**
     * Fields start as empty strings, so getters return "" rather than null until set.
     */
    private String  icon        = "";
    private String  title       = "";
    private String  readCount   = "";
    private String  link        = "";

    public MyCollectionBeautyEntity(String id) {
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

    String getLink() {
        return link;
    }
}
