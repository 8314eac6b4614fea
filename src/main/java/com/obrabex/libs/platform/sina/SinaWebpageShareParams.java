/*
 * Holds the thumbnail bitmap, title, description, action URL and default message of a webpage
 * share, all set once by the public constructor and read back through getters.
 */
package com.obrabex.libs.platform.sina;

import android.graphics.Bitmap;

public class SinaWebpageShareParams {
    private Bitmap thumbBitmap = null;
    private String title = null;
    private String description = null;
    private String actionUrl = null;
    private String defMsg = null;
    
    /**
     * Hiding the no-argument constructor forces callers to supply all five values.
     */
    @SuppressWarnings("unused")
    private SinaWebpageShareParams() {}
    public SinaWebpageShareParams(Bitmap thumbBitmap, String title, String description, String actionUrl, String defMsg){
        this.thumbBitmap = thumbBitmap;
        this.title = title;
        this.description = description;
        this.actionUrl = actionUrl;
        this.defMsg = defMsg;
    }
    
    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getDefMsg() {
        return defMsg;
    }
}
