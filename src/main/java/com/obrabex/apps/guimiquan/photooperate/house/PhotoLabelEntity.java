/*
 * Serializable label record made of strings, ints and longs. Most fields are set only through the
 * constructors and read through getters. Only status, isOwn, initTime and shortId can change after
 * construction.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

import java.io.Serializable;

public class PhotoLabelEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String detail;
    private String about;
    private String img;
    private String label;
    private long leftTime;
    private int getWay;
    private int level;
    private int isGather;
    private int isOwn;
    private String bgImg;
    private String link;
    private int status;
    private long initTime;

    private String shortId;

    /**
     * Leaves every field at its default: null for strings, 0 for numbers.
     */
    public PhotoLabelEntity() {

    }

    /**
     * Short form. Every field except id, name, img and isGather keeps its default.
     */
    public PhotoLabelEntity(String id, String name, String img, int isGather) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.isGather = isGather;
    }

    /**
     * Sets every field except initTime and shortId, which only their setters fill.
     */
    public PhotoLabelEntity(String id, String name, String detail, String about,
            String img, String label, long leftTime, int getWay, int level,
            int isGather, int isOwn, String bgImg, String link, int status) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.about = about;
        this.img = img;
        this.label = label;
        this.leftTime = leftTime;
        this.getWay = getWay;
        this.level = level;
        this.isGather = isGather;
        this.isOwn = isOwn;
        this.bgImg = bgImg;
        this.link = link;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * status and isOwn are the only constructor fields with setters, so they are the only ones
     * that can change after construction.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAbout() {
        return about;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getImg() {
        return img;
    }

    public String getLabel() {
        return label;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public int getGetWay() {
        return getWay;
    }

    public int getLevel() {
        return level;
    }

    public int getIsGather() {
        return isGather;
    }

    public int getIsOwn() {
        return isOwn;
    }

    public void setIsOwn(int isOwn) {
        this.isOwn = isOwn;
    }

    public String getBgImg() {
        return bgImg;
    }

    public long getInitTime() {
        return initTime;
    }

    /**
     * initTime is assigned only here; no constructor sets it.
     */
    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public String getShortId() {
        return shortId;
    }

    /**
     * shortId is assigned only here; no constructor sets it.
     */
    public void setShortId(String shortId) {
        this.shortId = shortId;
    }
}
