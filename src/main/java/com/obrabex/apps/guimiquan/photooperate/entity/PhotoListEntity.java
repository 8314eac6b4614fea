/*
 * An abstract serializable base for list entries that holds only a public string id.
 */
package com.obrabex.apps.guimiquan.photooperate.entity;

import java.io.Serializable;

public abstract class PhotoListEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** ID标识 */
    public String id;

}
