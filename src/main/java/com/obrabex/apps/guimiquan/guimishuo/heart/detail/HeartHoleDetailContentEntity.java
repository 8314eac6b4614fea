/*
 * One block of an article body; link, linkType and ratio matter only for image blocks.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

public class HeartHoleDetailContentEntity {
    
    public int    type      = 0;  //0:文本;  1:图片
    public String content   = "";
    public String link      = "";
    public String linkType  = "";
    public double ratio     = 0; 
}
