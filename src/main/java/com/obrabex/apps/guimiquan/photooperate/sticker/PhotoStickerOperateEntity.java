/*
 * Pairs a sticker with the matrix values it was placed with, so a photo item can carry its
 * stickers and have them re-applied later. Being Serializable, it also needs the sticker entity to
 * be serializable when written out.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker;

import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;

import java.io.Serializable;

public class PhotoStickerOperateEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private PhotoStickerBaseEntity stickerBaseEntity;
    private float[] matrixValues;
    
    public PhotoStickerOperateEntity(PhotoStickerBaseEntity stickerBaseEntity,
            float[] matrixValues) {
        super();
        this.stickerBaseEntity = stickerBaseEntity;
        this.matrixValues = matrixValues;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public PhotoStickerBaseEntity getStickerBaseEntity() {
        return stickerBaseEntity;
    }
    
    /**
     * Returns null when no sticker is set, instead of throwing.
     */
    public String getStickerId() {
        if (stickerBaseEntity == null) {
            return null;
        }
        return stickerBaseEntity.id;
    }

}
