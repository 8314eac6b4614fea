/*
 * A serializable list entry that adds a name and an image string to the inherited id.
 */
package com.obrabex.apps.guimiquan.photooperate.entity;

import java.io.Serializable;

public class PhotoLabelListEntity extends PhotoListEntity implements Serializable {

    private static final long serialVersionUID = 7952146083451387356L;
    /** 标签名字 */
    public String name;
    /** 标签对应的图片 */
    public String img;

}
