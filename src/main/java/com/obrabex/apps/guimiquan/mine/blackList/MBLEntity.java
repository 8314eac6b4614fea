package com.obrabex.apps.guimiquan.mine.blackList;

import java.io.Serializable;

/**
 * One user on the black list. Kept in MBLModel's DeadList cache, which writes it to a file.
 */
public class MBLEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uid;
    public String name;
    public String icon;
    public int status;

    public MBLEntity(String uid, String name, String icon, int status) {
        this.uid = uid;
        this.name = name;
        this.icon = icon;
        this.status = status;
    }

    /** A row is its user: the same uid is the same entry, whichever page or refresh it came from. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MBLEntity && uid.equals(((MBLEntity) o).uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
