/*
 * Serializable filter entry holding an id, a name and two resource ids; the constructor's
 * thumbnailRes is stored in res.
 */
package com.obrabex.apps.guimiquan.photooperate.entity;

import java.io.Serializable;

public class PhotoFilterListEntity implements Serializable{
    
    private static final long serialVersionUID = 1L;
    public String id;
    public int res;
    public int lutRes;
    public String name;
    
    public PhotoFilterListEntity(String id, int thumbnailRes, int lutRes, String name) {
        this.id = id;
        this.res = thumbnailRes;
        this.lutRes = lutRes;
        this.name = name;
    }

}
