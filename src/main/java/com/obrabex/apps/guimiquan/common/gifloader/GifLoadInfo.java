/*
 * Holds one load request: its URL, the lock it shares with other requests for the same URL, and a
 * source type fixed when the object is built.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

class GifLoadInfo {
    final String url;
    final ReentrantLock loadFromUriLock;
    final int type;
    
    public GifLoadInfo(String url, ReentrantLock reentrantLock) {
        this.url = url;
        this.loadFromUriLock = reentrantLock;
        this.type = convertUrlType(url);
    }
    
    /**
     * Type 0 means the string names an existing non-empty local file; a web URL, a missing file or
     * an empty file all give type 1.
     */
    private int convertUrlType(String url) {
        File file = new File(url);
        if (file.exists() && file.length() > 0) {
            return 0;//来自本地磁盘
        } else {
            return 1;//来自网络
        }
    }

}
