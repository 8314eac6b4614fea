/*
 * Callback after each render: either the ad entity now shown, or that no ad was available.
 */
package com.elrara.dsp.dtdsp.render;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;

/**
 * Told after each render of an ad view: the ad it shows, or that there was none to show.
 */
public interface DspAdViewRenderCallback<T extends AbsAdEntity> {
    void onRenderSucc(T ad);

    void onRenderFail();
}
