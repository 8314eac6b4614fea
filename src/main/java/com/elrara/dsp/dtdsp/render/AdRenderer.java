/*
 * Base for ad managers that observe a source through an AdModelProxy and are in turn observed by
 * views; update passes each source notification, with its argument, on to the renderer's own
 * observers.
 */
package com.elrara.dsp.dtdsp.render;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;

import java.util.Observable;
import java.util.Observer;

public abstract class AdRenderer extends ObservableAdProvider implements Observer {
    @Override
    public void update(Observable observable, Object o) {
        setChanged();
        notifyObservers(o);
    }

    protected AdModelProxy adProvider;

    public AdRenderer() {
        if(adProvider==null){
            adProvider = new AdModelProxy(this);
        }
    }

    /**
     *
     * @param adType 广告数据类型
     * @return
     */
    @Override
    public abstract AbsAdEntity getAd( int adType);


}
