/*
 * Adds recording data to a text post; every field starts unset except the fixed video size.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

/**
 * A post that replays a finished live show: the text post plus the recording's cover, length and
 * resource url.
 */
public class LivePlaybackItemEntity extends TextItemEntity {

    private static final long serialVersionUID = 1L;

    private String cover;
    /**
     * Held as a long; no unit is set here.
     */
    private long duration;
    private String resource;
    /**
     * The server sends no size for a recording; live shows are filmed upright on a phone, 9:16.
     */
    private int videoWidth = 720;
    /**
     * Neither size has a setter, so every instance reports 720 by 1280, a width to height ratio of
     * 0.5625.
     */
    private int videoHeight = 1280;

    public LivePlaybackItemEntity(String id) {
        super(id);
    }

    public String getCover() {
        return cover;
    }

    /**
     * Package-private like the other setters, so only the entity package fills in the recording
     * fields.
     */
    void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    public String getResource() {
        return resource;
    }

    void setResource(String resource) {
        this.resource = resource;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
