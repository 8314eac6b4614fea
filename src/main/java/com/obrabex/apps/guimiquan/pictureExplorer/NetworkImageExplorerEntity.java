/*
 * Carries one explorer picture's urls, type, byte size and cache handle, all fixed at
 * construction. Two fields change as loading goes on: the loaded big bitmap and the load state,
 * both set by callers.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.graphics.Bitmap;

import com.obrabex.libs.webCache.WebCache;

/**
 * One picture of the explorer: its small, big and original urls, its type (0 normal, 1 gif,
 * 2/3 long picture), its size in bytes, and the big picture once loaded. The load state is 0
 * before loading, 1 when loaded and 2 when loading failed.
 */
public class NetworkImageExplorerEntity {

    private String smallUrl;
    private String bigUrl;
    private String originalUrl;
    private int imageType;
    private int imageSize;
    /**
     * Passed in by the creator; this class only hands it back out.
     */
    private WebCache webCache;
    /**
     * Null until a caller stores the loaded picture; nothing here releases it.
     */
    private Bitmap bigBitmap = null;
    /**
     * Starts at 0. Setting it does not check for 0, 1 or 2, and it is not kept in step with
     * bigBitmap.
     */
    private int imageLoadState = 0;

    public NetworkImageExplorerEntity(String smallUrl, String bigUrl, String originalUrl, int imageType,
                                      int imageSize, WebCache webCache) {
        this.smallUrl = smallUrl;
        this.bigUrl = bigUrl;
        this.originalUrl = originalUrl;
        this.imageType = imageType;
        this.imageSize = imageSize;
        this.webCache = webCache;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public int getImageSize() {
        return imageSize;
    }

    public WebCache getWebCache() {
        return webCache;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public int getImageLoadState() {
        return imageLoadState;
    }

    public void setImageLoadState(int imageLoadState) {
        // Callers set this together with setBigBitmap when a load ends.
        this.imageLoadState = imageLoadState;
    }
}
