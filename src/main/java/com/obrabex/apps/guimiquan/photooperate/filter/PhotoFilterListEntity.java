package com.obrabex.apps.guimiquan.photooperate.filter;

import java.io.Serializable;

/**
 * One filter choice; id must be unique because the fragment matches selections by id.
 */
public class PhotoFilterListEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /** 滤镜ID标识,不要重复 */
    public String id;
    /** 滤镜名称 (必填*) */
    public String name;
    /** 滤镜底图 (必填*)*/
    public int res;
    /** 滤镜查找表 (选填)*/
    public int lutRes;
    
    /**
     * 滤镜
     * @param id 滤镜ID(不要重复)
     * @param res 滤镜底图(必填)
     * @param lutRes 滤镜查找表
     * @param name 滤镜名称
     */
    public PhotoFilterListEntity(String id,int res,int lutRes,String name){
        this.id = id;
        this.res = res;
        this.lutRes = lutRes;
        this.name = name;
    }
    
}
