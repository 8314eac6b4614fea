/*
 * Plain bean for one hairstyle list entry, filled through setters; every field is a string.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * One hairstyle in a list: id, image, title and its attention count as the server sends it.
 */
public class HairstyleItemEntity {
    private String id;
    private String img;
    private String title;
    /**
     * Kept as a string, so any numeric use needs the caller to parse it.
     */
    private String hotFactor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHotFactor() {
        return hotFactor;
    }

    public void setHotFactor(String hotFactor) {
        this.hotFactor = hotFactor;
    }
}
