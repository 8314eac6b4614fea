/*
 * Lets a renderer swap its underlying ad source while keeping the renderer registered as an
 * observer of exactly the current source.
 */
package com.elrara.dsp.dtdsp.render;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;

public class AdModelProxy extends ObservableAdProvider {
    final AdRenderer owner;

    private ObservableAdProvider source;

    protected AdModelProxy(AdRenderer owner) {
        this.owner = owner;
    }

    public void setSource(ObservableAdProvider source) {
        // The renderer is unregistered from the old source first, so a replaced source no longer
        // notifies it.
        if (this.source != null) {
            this.source.deleteObserver(owner);
        }
        this.source = source;
        if(source != null){
            source.addObserver(owner);
        }

    }

    @Override
    public AbsAdEntity getAd(int adType) {
        if(source==null){
            return null;
        }
        return source.getAd(adType);
    }
}
