/*
 * List entry for a native advert that keeps an advertise id and an AbsNativeEntity, which is set
 * after construction, for rendering.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;

public class AdvertGdtItemEntity extends BaseItemEntity {

    private static final long serialVersionUID = 2L;
    /**
     * transient, so Java serialization leaves it out, and it reads as null after deserialization.
     */
    private transient AbsNativeEntity renderEntity;

    public AdvertGdtItemEntity(String advertiseId) {
        super(advertiseId);
    }

    public AbsNativeEntity getRenderEntity() {
        return renderEntity;
    }

    public void setRenderEntity(AbsNativeEntity nativeEntity) {
        this.renderEntity = nativeEntity;
    }
}
