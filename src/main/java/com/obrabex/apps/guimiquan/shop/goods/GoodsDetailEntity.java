/*
 * Offers only getters, so an object built with the three-argument constructor never changes. The
 * no-argument constructor leaves text and image null and mode 0, which falls in the square case.
 */
package com.obrabex.apps.guimiquan.shop.goods;

/**
 * One part of a goods description: its text, an image path under the CDN and the image's mode
 * (2 tall 4:3, 3 wide 3:4, else square). Either text or image may be empty.
 */
public class GoodsDetailEntity {
    private String desc;
    private String img;
    private int imgMode;

    public GoodsDetailEntity() {
    }

    public GoodsDetailEntity(String desc, String img, int imgMode) {
        this.desc = desc;
        this.img = img;
        this.imgMode = imgMode;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public int getImgMode() {
        return imgMode;
    }
}
