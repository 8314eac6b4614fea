/*
 * Holds the icon, title and numeric read count for one collected item of itemType 5, filled by
 * MyCollectionLogic through the package-private setters.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;

public class MyCollectionPregnancyWikiEntity extends BaseItemEntity {
    /**
     * 我的收藏（育儿百科）
     * 
     */
    private static final long serialVersionUID  = 1L;
    /**
     * These defaults keep unset text empty rather than null and keep the count at zero.
     */
    private String  icon        = "";
    private String  title       = "";
    private int     readCount   = 0;
    
    public MyCollectionPregnancyWikiEntity(String id) {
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

    int getReadCount() {
        return readCount;
    }

    void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
