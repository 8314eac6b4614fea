/*
 * Wraps SwitchLogger with fixed tags, and scroll messages are printed only while the static
 * isShowScrollTip flag is true.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.libs.common.util.SwitchLogger;

public class Alog {
    private static boolean isShowParseTip = true;
    
    private static boolean isShowScrollTip = false;
    
    public static void log(String msg) {
        SwitchLogger.d("Alex", msg);
    }
    
    public static void loge(String msg) {
        SwitchLogger.e("Alex", msg);
    }
    
    /**
     * Since isShowScrollTip starts as false, these messages are dropped unless the flag is set to
     * true.
     */
    public static void logScroll(String msg) {
        
        if (isShowScrollTip) {
            SwitchLogger.d("Alex", msg);            
        }
    }
    
    public static void logConnect(String msg) {
        SwitchLogger.d("connect", msg);
    }
}
