package com.obrabex.apps.guimiquan.photooperate.frame;

import java.io.Serializable;

/**
 * One frame choice; id must be unique, as selection is matched by id.
 */
public class PhotoFrameListEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /** 相框ID标识,不要重复 */
    public String id;
    /** 相框底图 (必填*)*/
    public int res;
    /** 相框边框图片实体 (必填*)*/
    public PhotoFrameEntity entity;
    
    /**
     * 相框边框
     * @param id 相框ID(不要重复)(必填)
     * @param res 相框底图(必填)
     * @param entity 相框边框图片实体 (必填*)
     */
    public PhotoFrameListEntity(String id,int res,PhotoFrameEntity entity){
        this.id = id;
        this.res = res;
        this.entity = entity;
    }
    
    /**
     * Carries only an id, enough to be matched against the list; res and entity stay unset.
     */
    public PhotoFrameListEntity(String id){
        this.id = id;
    }
}
