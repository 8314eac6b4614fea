/*
 * One background entry: id, preview image url, full image url, and a mutable downloaded flag that
 * starts false and is set by the list screen or after a download.
 */
package com.obrabex.apps.guimiquan.talk.background;

public class TalkBackgroundListItemEntity {
    private String id;
    private String preImg;
    private String img;
    private boolean downloaded = false;

    public TalkBackgroundListItemEntity(String id, String preImg, String img) {
        this.id = id;
        this.preImg = preImg;
        this.img = img;
    }

    String getId() {
        return id;
    }

    boolean isDownloaded() {
        return downloaded;
    }

    void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    String getPreImg() {
        return preImg;
    }

    String getImg() {
        return img;
    }

}
