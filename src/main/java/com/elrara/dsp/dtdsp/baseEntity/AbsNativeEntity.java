/*
 * Abstract native ad model: an AbsAdEntity plus the text, image, rating, download-count and button
 * values a renderer reads, which DtNativeEntity fills from a server ad item.
 */
package com.elrara.dsp.dtdsp.baseEntity;

import java.util.List;

public abstract class AbsNativeEntity extends AbsAdEntity {

    public abstract String getIcon();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract boolean isThreeImg();

    public abstract String getPic();

    public abstract List<String> getThreeImg();

    public abstract int getStarNum();

    public abstract long getDownloadNum();

    public abstract String getBtnText();

    public abstract long getCreateTime();
}
