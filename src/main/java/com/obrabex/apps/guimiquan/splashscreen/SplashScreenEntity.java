/*
 * Holds one splash screen's button text, button link, image address and expiration time, and is
 * Serializable so it can be stored between launches.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import java.io.Serializable;

public class SplashScreenEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private String btnDesc;
    private String btnLink;
    private String imgUrl;
    /**
     * Seconds since the epoch; ObrabexSplashScreenLogic multiplies it by 1000 before comparing.
     */
    private long expirationTime;
    
    public SplashScreenEntity(String btnDesc, String btnLink, String imgUrl, long time){
        this.btnDesc = btnDesc;
        this.btnLink = btnLink;
        this.imgUrl = imgUrl;
        expirationTime = time;
    }

    public String getBtnDesc() {
        return btnDesc;
    }
    
    public String getBtnLink() {
        return btnLink;
    }
    
    public String getImgUrl() {
        return imgUrl;
    }
    
    public long getExpirationTime() {
        return expirationTime;
    }
    
}
