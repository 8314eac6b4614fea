/*
 * Serializable value object holding one topic member's profile. Its fields and constructor are
 * package-private, so only code in this package builds or reads it. The constructor copies each
 * argument into the field of the same name.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import java.io.Serializable;

public class TopicMemberEntity implements Serializable{
    
    /**
     * A fixed version id keeps serialized instances readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;
    
    String id;
    String name;
    String icon;
    int age;
    String about;
    int level;
    String hometown;
    boolean isBusiness;
    boolean isSeller;
    int homeStatus;
    
    TopicMemberEntity(
        String id, 
        String name, 
        String icon, 
        int age, 
        String about, 
        int level, 
        String hometown, 
        boolean isBusiness, 
        boolean isSeller,
        int homeStatus
    ) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.age = age;
        this.about = about;
        this.level = level;
        this.hometown = hometown;
        this.isBusiness = isBusiness;
        this.isSeller = isSeller;
        this.homeStatus = homeStatus;
    }
}
