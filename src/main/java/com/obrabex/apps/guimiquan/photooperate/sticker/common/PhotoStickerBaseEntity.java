/*
 * Abstract serializable base that gives sticker entities a public string id.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import java.io.Serializable;

public abstract class PhotoStickerBaseEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public String id;           // sticker_id
}
