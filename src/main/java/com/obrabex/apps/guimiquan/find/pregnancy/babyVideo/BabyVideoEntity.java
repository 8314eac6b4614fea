/*
 * Serializable holder for a video's address, cover image, pixel size and duration.
 * BabyVideoActivity receives it through an Intent extra, and BabyVideoView converts it into the
 * player's VideoEntity. videoUrl may be a relative path that BabyVideoView prefixes with the CDN
 * host.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyVideo;

import java.io.Serializable;

public class BabyVideoEntity implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1038567012478L;
    private String videoUrl;
    private String coverImgUrl;
    private int videoWidth;
    private int videoHeight;
    private int duration;

    public BabyVideoEntity(String videoUrl, String coverImgUrl, int videoWidth, int videoHeight, int duration) {
        this.videoUrl = videoUrl;
        this.coverImgUrl = coverImgUrl;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.duration = duration;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getDuration() {
        return duration;
    }
}
