/*
 * Serializable group item: only the id is set at construction, and the other fields start as null.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

/**
 * A recommended group in a list: its name, icon and the name of its founder.
 */
public class GroupItemEntity extends BaseItemEntity {

    private static final long serialVersionUID = 2L;

    private String name;
    private String icon;
    private String masterName;

    public GroupItemEntity(String id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    /**
     * The setters are package-private, so only code in the entity package fills these fields;
     * other code can only read them.
     */
    void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMasterName() {
        return masterName;
    }

    void setMasterName(String masterName) {
        this.masterName = masterName;
    }
}
