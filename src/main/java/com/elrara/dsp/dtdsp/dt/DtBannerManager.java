/*
 * Singleton banner renderer that draws ads from the shared DtNativeCache and wraps each native ad
 * as a DtBannerEntity.
 */
package com.elrara.dsp.dtdsp.dt;

import android.content.Context;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.AdRenderer;

/**
 * Banner renderer for this source; it takes its ads from the shared DtNativeCache and is notified
 * when the cache changes.
 */
public class DtBannerManager extends AdRenderer {

    private Context context;
    private static DtBannerManager instance;

    /**
     * The first caller's context creates the instance; later calls return that instance and ignore
     * their own context.
     */
    public static DtBannerManager getInstance(Context context) {
        if(instance == null) {
            synchronized(DtBannerManager.class) {
                if(instance == null) {
                    instance = new DtBannerManager(context);
                }
            }
        }
        return instance;
    }

    public DtBannerManager(Context context) {
        this.context = context;
        // Points the inherited provider at the cache singleton, so every banner request polls the
        // same per-type queues.
        adProvider.setSource(DtNativeCache.getInstance(this.context));
    }

    @Override
    public AbsAdEntity getAd(int bannerTypeId) {
        // Null from the cache means that type's queue was empty and a load was started, so the
        // banner gets null too.
        AbsNativeEntity nativeEntity = (AbsNativeEntity) adProvider.getAd(bannerTypeId);
        if (nativeEntity == null) {
            return null;
        }
        return new DtBannerEntity(nativeEntity);
    }
}
