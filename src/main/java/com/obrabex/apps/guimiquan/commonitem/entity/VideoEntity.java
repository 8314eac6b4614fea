/*
 * Plain serializable bean with public setters; every field keeps its default (null, false or 0)
 * until it is set.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import java.io.Serializable;

/**
 * The video of a video post: its resource url, size, length in seconds and whether it was recorded
 * rotated.
 */
public class VideoEntity implements Serializable {

    /**
     * Changing this makes saved instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String resource;
    /**
     * Only stored; nothing in this class swaps width and height when it is true.
     */
    private boolean rotate;
    /**
     * 0 until set, so a width or height of 0 means no size was given.
     */
    private int width;
    private int height;
    private int duration;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
