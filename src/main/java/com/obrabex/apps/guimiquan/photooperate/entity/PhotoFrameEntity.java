/*
 * Serializable frame description: a short type code plus an array of resource ids, with an empty
 * constructor for filling fields later.
 */
package com.obrabex.apps.guimiquan.photooperate.entity;

import java.io.Serializable;

/**
 * Frame 基础信息实体
 *
 */
public class PhotoFrameEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public short type;
    public int[] res;  //资源ID
    
    public PhotoFrameEntity() {
        
    }
    
    public PhotoFrameEntity(short type, int[] res) {
        this.type = type;
        this.res = res;
    }
}
