/*
 * Serializable record of one group announcement: the author's name, icon, status and id, plus the
 * content and a posting time.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import java.io.Serializable;

public class Announcement implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public String uName;
    public String content;
    public String uIcon;
    public long time;
    public int uStatus;
    public String uid;
}
