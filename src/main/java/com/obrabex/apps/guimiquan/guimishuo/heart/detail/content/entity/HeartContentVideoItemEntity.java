/*
 * Immutable holder for one video block: detail is the video resource, width and height its size,
 * cover the poster image source and duration its length. The video item view copies these into the
 * player's entities.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity;

public class HeartContentVideoItemEntity extends BaseContentItemEntity {

    private final String detail;

    private final int width;
    private final int height;

    private final String cover;

    private final int duration;

    public HeartContentVideoItemEntity(String detail, int width, int height, String cover, int duration) {
        this.detail = detail;
        this.width = width;
        this.height = height;
        this.cover = cover;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
