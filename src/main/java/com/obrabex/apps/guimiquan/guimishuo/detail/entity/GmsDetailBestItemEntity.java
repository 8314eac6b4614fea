/*
 * An IGmsDetailItemEntity with no data; only its class tells it apart from other items.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

public class GmsDetailBestItemEntity implements IGmsDetailItemEntity{
    public GmsDetailBestItemEntity(){
    }
}
