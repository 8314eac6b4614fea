/*
 * Serializable data holder for one sticker's display text, image URLs, acquisition rules and
 * availability. Only status, isOwn, initTime and shortId have setters. The other fields are fixed
 * by a constructor. The check and dialog classes read these fields to decide whether the sticker
 * can be used, must be earned, or has been removed.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

public class PhotoStickerEntity extends PhotoStickerBaseEntity {
    private static final long serialVersionUID = 1L;
    private String name;         // 名称
    private String detail;        // 详情
    private String about;
    private String img;          // 下载地址
    private String label;        // 标签
    /**
     * Seconds remaining as of initTime; the dialog subtracts elapsed seconds from it.
     */
    private long leftTime;       // 剩余时间
    /**
     * Milliseconds comparable with System.currentTimeMillis(). No constructor sets it, so it stays
     * 0 until setInitTime is called, and the countdown then measures elapsed time from the epoch.
     */
    private long initTime;       // 初始时间
    /**
     * 1 means earned by sharing and 2 means earned by joining an activity. Unowned stickers with
     * either value open the action dialog.
     */
    private int getWay;          // 获得方式
    /**
     * Minimum user level, compared against MineInfoModel's level before use.
     */
    private int level;           // 等级
    private int isGather;
    /**
     * 0 means not owned; set to 1 once permission is granted.
     */
    private int isOwn;           // 是否拥有
    private String bgImg;        // 背景图url
    private String link;         // 跳转链接
    private int status;          // 是否在售 1 在售 2 已下架
    private String shortId;      // 用于生成分享链接


    public PhotoStickerEntity(){}

    /**
     * Short form; every field not passed in keeps its default (null, 0).
     */
    public PhotoStickerEntity(String mid, String name, String img, int isGather) {
        this.id = mid;
        this.name = name;
        this.img = img;
        this.isGather = isGather;
    }

    /**
     * Leaves initTime and shortId unset; they are filled in through their setters.
     */
    public PhotoStickerEntity(String mid, String name, String detail, String about, String img, String label,
                              long leftTime, int getWay, int level, int isGather, int isOwn, String bgImg, String link, int status) {
        this.id = mid;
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

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }


}
