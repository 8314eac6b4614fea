/*
 * Singleton banner renderer. It points its inherited adProvider at a dt or gdt banner source,
 * chosen by the channel type, and getAd goes through getBanner to that source.
 */
package com.elrara.dsp.dtdsp.adapter;

import android.content.Context;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.BannerEntity;
import com.elrara.dsp.dtdsp.dt.DtBannerManager;
import com.elrara.dsp.dtdsp.gdt.GdtBannerProvider;
import com.elrara.dsp.dtdsp.render.AdRenderer;

/**
 * Banner广告接入管理器
 */
public class BannerAdManager extends AdRenderer {
    private static BannerAdManager instance;
    private static int adType;

    @Override
    public AbsAdEntity getAd(int position) {
        return getBanner(position);
    }

    /**
     * Only the first call builds the instance. Later calls with a different type re-point the
     * existing instance's source instead of replacing it. The context matters only when a source
     * is created.
     */
    public static synchronized BannerAdManager getInstance(Context context, int type) {
        //单例模式
        if (instance == null) {
            adType = type;
            instance = new BannerAdManager(context, type);
        }

        if (adType != type) {//不同的类型重新赋值
            adType = type;
            instance.setupProvider(context, type);
        }
        return instance;
    }

    private BannerAdManager(Context context, int type) {
        setupProvider(context, type);
    }

    /**
     * Types other than 0 and 1 set no source. For example, the -1 that ConfigManager passes when
     * no usable channel came back leaves the provider as it was.
     */
    private void setupProvider(Context context, int type) {
        switch (type) {
            case 0:
                adProvider.setSource(DtBannerManager.getInstance(context));
                break;
            case 1:
                adProvider.setSource(new GdtBannerProvider());
                break;
        }
    }

    /**
     * Returns null only when adProvider is null. Otherwise the source's result is cast to
     * BannerEntity.
     */
    public BannerEntity getBanner(int position) {
        if (adProvider == null) {
            return null;
        }
        return (BannerEntity) adProvider.getAd(position);
    }
}
