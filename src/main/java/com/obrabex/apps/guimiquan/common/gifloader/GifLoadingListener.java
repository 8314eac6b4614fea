package com.obrabex.apps.guimiquan.common.gifloader;

import android.graphics.drawable.Drawable;

/**
 * Called only on success, on the thread whose Handler was created in execute.
 */
public interface GifLoadingListener {
    /**
     * 通知加载完成
     * 
     * @param url
     *            请求加载的url
     * @param drawable
     *            加载的文件
     */
    public void onLoadSucc(String url, Drawable drawable);
}
