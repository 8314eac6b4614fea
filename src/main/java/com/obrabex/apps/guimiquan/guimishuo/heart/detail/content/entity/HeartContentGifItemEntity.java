/*
 * Immutable holder for one animated-image block: the image source in detail, its display size, and
 * an optional link with its type, which the gif item view opens on tap.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity;

public class HeartContentGifItemEntity extends BaseContentItemEntity {

    private final String link;
    private final String linkType;

    /**
     * The gif view passes this through GmqUrlUtil.convertUrl, and the result is its load URL.
     */
    private final String detail;    
    private final int width;
    private final int height;

    public HeartContentGifItemEntity(String link, String linkType, String detail, int width, int height) {
        this.link = link;
        this.linkType = linkType;
        this.detail = detail;
        this.width = width;
        this.height = height;
    }

    public String getLink() {
        return link;
    }

    public String getLinkType() {
        return linkType;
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
