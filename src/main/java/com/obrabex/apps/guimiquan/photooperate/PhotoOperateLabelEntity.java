/*
 * Serializable record that pairs a label with the float array of matrix values describing how its
 * image was placed.
 */
package com.obrabex.apps.guimiquan.photooperate;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;

import java.io.Serializable;

/**
 * @brief 标签底图移动信息记录实体
 *
 */
public class PhotoOperateLabelEntity implements Serializable{
    
    private static final long serialVersionUID = 1L;
    private PhotoLabelListEntity labelEntity;
    private float[] matrixValues;
    
    public PhotoOperateLabelEntity(PhotoLabelListEntity labelEntity, float[] matrixValues) {
        this.labelEntity = labelEntity;
        this.matrixValues = matrixValues;
    }
    
    public float[] getMatrixValues() {
        return matrixValues;
    }
    
    public PhotoLabelListEntity getLabelEntity() {
        return labelEntity;
    }
    
    public String getLabelId() {
        // Null-safe: returns null when no label was given.
        return null == labelEntity ? null : labelEntity.id;
    }

}
