/*
 * One banner slide: pinFigure holds the image string and link the target, both filled by
 * AdvertItemParser.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

public class AdvertSystemItemEntity extends BaseItemEntity {
    private static final long serialVersionUID = 2L;

    private String pinFigure;
    private String link;
    public AdvertSystemItemEntity() {
        super("");
    }

    public String getPinFigure() {
        return pinFigure;
    }

    public void setPinFigure(String pinFigure) {
        this.pinFigure = pinFigure;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
