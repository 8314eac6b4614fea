/*
 * Singleton renderer for native ads. It points the inherited adProvider at the dt native cache
 * (type 0) or the gdt native factory (type 1), and getAd delegates to getNative.
 */
package com.elrara.dsp.dtdsp.adapter;

import android.content.Context;

import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.dt.DtNativeCache;
import com.elrara.dsp.dtdsp.gdt.GdtNativeFactory;
import com.elrara.dsp.dtdsp.render.AdRenderer;

/**
 * Native广告接入管理器
 */
public class NativeAdManager extends AdRenderer {
    private static NativeAdManager instance;
    private static int adType;

    /**
     * Unlike the banner manager, this method is not synchronized. A call with a new type swaps the
     * source on the one existing instance.
     */
    public static NativeAdManager getInstance(Context context, int type) {
        if (instance == null) {
            adType = type;
            instance = new NativeAdManager(context, type);
        }

        if (adType != type) {//不同的类型重新赋值
            adType = type;
            instance.setupProvider(context, type);
        }
        return instance;
    }

    private NativeAdManager(Context context, int type) {
        setupProvider(context, type);
    }

    @Override
    public AbsAdEntity getAd(int position) {
        return getNative(position);
    }

    /**
     * Any other type, such as -1, leaves the current source unchanged.
     */
    private void setupProvider(Context context, int type) {
        switch (type) {
            case 0:
                adProvider.setSource(DtNativeCache.getInstance(context));
                break;
            case 1:
                adProvider.setSource(GdtNativeFactory.getInstance(context));
                break;
        }
    }

    /**
     * 获取一条Native广告
     */
    public AbsNativeEntity getNative(int position) {
        if (adProvider == null) {
            return null;
        }
        return (AbsNativeEntity) adProvider.getAd(position);
    }
}
