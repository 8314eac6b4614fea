/*
 * Public entry point for building a Qzone text share entity; it may return null.
 */
package com.obrabex.libs.qq.shareQzone;

public class QzoneShareFactory {
    public static QzoneShareTextEntity createText(String title, String url, String summary, String imgUri) {
        return QzoneShareTextEntity.create(title, url, summary, imgUri);
    }

}
