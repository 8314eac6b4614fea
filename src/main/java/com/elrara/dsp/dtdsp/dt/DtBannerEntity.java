/*
 * Adapts a native ad to the banner type by holding an AbsNativeEntity and forwarding exposure and
 * click events to it, so reporting and click handling stay in the native entity.
 */
package com.elrara.dsp.dtdsp.dt;

import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.baseEntity.BannerEntity;

public class DtBannerEntity extends BannerEntity{
    private AbsNativeEntity nativeEntity;

    public DtBannerEntity(AbsNativeEntity nativeEntity) {
        this.nativeEntity = nativeEntity;
    }

    @Override
    public void onExposured(View view) {
        nativeEntity.onExposured(view);
    }

    @Override
    public void onClick(View view) {
        nativeEntity.onClick(view);
    }
}
