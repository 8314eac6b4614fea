/*
 * Public entry point for building a QQ text share entity; it may return null.
 */
package com.obrabex.libs.qq.shareQQ;

public class QQShareFactory {
    public static QQShareTextEntity createText(String title, String url, String summary, String imgUri, String appName) {
        return QQShareTextEntity.create(title, url, summary, imgUri, appName);
    }
}
