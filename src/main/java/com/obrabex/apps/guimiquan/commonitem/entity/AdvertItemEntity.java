/*
 * Banner entry that groups several AdvertSystemItemEntity slides and is built by
 * AdvertItemParser.parseBanner.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import java.util.List;

public class AdvertItemEntity extends BaseItemEntity {
    private static final long serialVersionUID = 2L;
    
    /**
     * Null until setAdvertEntities is called; parseBanner always sets a list, which may be empty.
     */
    private List<AdvertSystemItemEntity> advertEntities;

    public AdvertItemEntity() {
        super("");
        
    }

    public List<AdvertSystemItemEntity> getAdvertEntities() {
        return advertEntities;
    }

    public void setAdvertEntities(List<AdvertSystemItemEntity> advertEntities) {
        this.advertEntities = advertEntities;
    }
    
}
