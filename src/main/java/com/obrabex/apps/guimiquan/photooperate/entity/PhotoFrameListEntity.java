/*
 * Serializable list item for a frame: an id, an icon resource and the frame's details.
 */
package com.obrabex.apps.guimiquan.photooperate.entity;

import java.io.Serializable;

/**
 * 列表展示信息实体
 *
 */
public class PhotoFrameListEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public String id;
    public int res;   //图标资源ID
    public PhotoFrameEntity entity;
    
    /**
     * The id-only form leaves res at 0 and entity null.
     */
    public PhotoFrameListEntity(String id) {
        this.id = id;
    }
    
    public PhotoFrameListEntity(String id, int res, PhotoFrameEntity entity) {
        this.id = id;
        this.res = res;
        this.entity = entity;
    }
    
}
