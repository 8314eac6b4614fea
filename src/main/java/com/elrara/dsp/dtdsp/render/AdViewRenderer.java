/*
 * Picks a manager by ad type, fetches an entity and binds it to the view, keeping the view
 * subscribed only while it still waits for an ad.
 */
package com.elrara.dsp.dtdsp.render;

import com.elrara.dsp.dtdsp.adapter.BannerAdManager;
import com.elrara.dsp.dtdsp.adapter.NativeAdManager;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.config.ConfigManager;

public class AdViewRenderer {

    protected static void renderView(AbsAdView adView, int adType) {
        AdRenderer adManager;
        AbsAdEntity adEntity;
        // Type 2 uses the banner manager; every other type goes to the native manager.
        if (adType == 2) {
            adManager = BannerAdManager.getInstance(adView.getContext(),ConfigManager.getChannelType());
            adEntity = adManager.getAd(adType);
        } else {
            adManager = NativeAdManager.getInstance(adView.getContext(),ConfigManager.getChannelType());
            adEntity = adManager.getAd(adType);
        }
        bindEntity(adView, adManager, adEntity);
    }

    private static void bindEntity(AbsAdView adView, AdRenderer model, AbsAdEntity entity) {
        // With no ad yet, the view observes the manager so a later notification renders it again,
        // and detaching removes that subscription.
        if (entity == null) {
            model.addObserver(adView);
            adView.setDetachedFromWindowCallback(new ViewDetachListener(model, adView));
        } else {
            model.deleteObserver(adView);
        }
        adView.render(entity);
    }

}
