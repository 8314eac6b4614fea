/*
 * Describes a frame's border art as a shape type code and an array of drawable resource ids. The
 * no-argument constructor leaves both at their defaults: 0 and null.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import java.io.Serializable;

public class PhotoFrameEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /** 边框形状类型 */
    public short type;
    /** 边框图片 */
    public int[] res;

    public PhotoFrameEntity(){
        
    }
    
    

    /**
     * 照片相框
     * @param type 边框类型
     * @param res 相框
     */
    public PhotoFrameEntity(short type,int[] res){
        this.type = type;
        this.res = res;
    }
}
