/*
 * Serializable root of the list item entities, so every subclass inherits the id and can be
 * serialized.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import java.io.Serializable;

/**
 * Base of every entity shown as an item of a common list; it carries the item's id.
 */
public class BaseItemEntity implements Serializable {

    /**
     * Changing this makes previously serialized items fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    private String id;

    public BaseItemEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
