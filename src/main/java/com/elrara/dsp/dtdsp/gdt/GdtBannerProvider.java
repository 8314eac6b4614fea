/*
 * Serves a new banner entity on every request, and notifies each observer as soon as it is added,
 * so that observer can render at once.
 */
package com.elrara.dsp.dtdsp.gdt;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.render.ObservableAdProvider;

import java.util.Observer;

public class GdtBannerProvider extends ObservableAdProvider {

    @Override
    public AbsAdEntity getAd(int adType) {
        GdtBannerEntity bannerEntity = new GdtBannerEntity();
        return bannerEntity;
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        setChanged();
        notifyObservers();
    }
}
