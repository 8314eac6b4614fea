/*
 * Exposes one fixed channel string through a static getter.
 */
package com.obrabex.apps.guimiquan.common;

public class ChannelConstant {
    private static final String FIND = "112";
    
    
    public static String getFind() {
        return FIND;
    }
}
