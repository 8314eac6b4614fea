/*
 * Plain bean for a hairstyle detail header, filled through its setters.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * Header of a hairstyle detail: description, image path under the CDN and the image's width to height ratio.
 */
public class HairDetailHeaderEntity {
    private String desc;
    private String img;
    /**
     * Width over height: a view 1080 px wide with ratio 1.5 is 720 px tall. The value is 0 until
     * it is set.
     */
    private double ratio;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
