/*
 * Abstract ad source for one slot type that others can observe. Observers are told when ads arrive
 * after a getAd call returned null.
 */
package com.elrara.dsp.dtdsp.render;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;

import java.util.Observable;

/**
 * A source of ads for one slot type. getAd may hand back null while ads are still loading; the
 * provider then notifies its observers when new ads arrive. setChanged is open to the load
 * callbacks that fill a provider from outside its package.
 */
public abstract class ObservableAdProvider extends Observable {

    /**
     * May return null while this provider still has no ad of adType.
     */
    public abstract AbsAdEntity getAd(int adType);

    /**
     * Observable.setChanged is protected, and notifyObservers does nothing unless the changed flag
     * is set. Making it public lets outside load callbacks call setChanged, then notifyObservers.
     */
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }
}
