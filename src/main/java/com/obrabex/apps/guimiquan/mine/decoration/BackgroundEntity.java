/*
 * Serializable holder for two lists, background items and advert items, each exposed through a
 * plain getter and setter with no copying or null checks.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import java.io.Serializable;
import java.util.List;

public class BackgroundEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<BackgroundItemEntity> itemList;
    private List<BackgroundAdvertItemEntity> advertItemList;
    
    public List<BackgroundItemEntity> getItemList() {
        return itemList;
    }
    public void setItemList(List<BackgroundItemEntity> itemList) {
        this.itemList = itemList;
    }
    public List<BackgroundAdvertItemEntity> getAdvertItemList() {
        return advertItemList;
    }
    public void setAdvertItemList(List<BackgroundAdvertItemEntity> advertItemList) {
        this.advertItemList = advertItemList;
    }
}
