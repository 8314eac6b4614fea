/*
 * A detail list item that holds an AbsNativeEntity, which is set after construction. The field is
 * transient, so a deserialized copy returns null from getAdEntity.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;

import java.io.Serializable;

public class GmsDetailGdtItemEntity implements IGmsDetailItemEntity, Serializable{

    private static final long serialVersionUID = 1L;
    private transient AbsNativeEntity adEntity;

    public void setAdEntity(AbsNativeEntity entity) {
        adEntity = entity;
    }

    public AbsNativeEntity getAdEntity() {
        return adEntity;
    }
}
