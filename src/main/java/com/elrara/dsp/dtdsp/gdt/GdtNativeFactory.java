/*
 * Keeps one process-wide cache of native ads fetched through the SDK. When a request returns, the
 * listener clears the loading flag, and this class wraps each record and notifies observers.
 * obtainEntity pops entries from the front, skips expired ones, and asks for more when two or
 * fewer remain. The loading flag, which the listener shares, keeps requests from overlapping. The
 * batch size comes from the backoff manager and is capped at 30.
 */
package com.elrara.dsp.dtdsp.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.ObservableAdProvider;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.RetryBackoffManager;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.LinkedList;
import java.util.List;

public class GdtNativeFactory extends ObservableAdProvider {
    private List<GdtNativeEntity> ads;
    private NativeAD nativeAd;
    private static volatile GdtNativeFactory instance;
    private Context context;

    /**
     * Set in loadAd and cleared by the listener on load, no-ad or error; while it is true, further
     * loads are skipped.
     */
    boolean loading = false;

    @Override
    public AbsAdEntity getAd(int adType) {
        return obtainEntity(adType);
    }

    private GdtNativeFactory(Context context) {
        init(context);

    }
    /**
     * Double-checked locking on a volatile field; only the call that creates the instance uses its
     * context argument.
     */
    public static GdtNativeFactory getInstance(Context context){
        if(instance==null){
            synchronized (GdtNativeFactory.class){
                if (instance==null){
                    instance = new GdtNativeFactory(context);
                }
            }
        }
        return instance;
    }
    private void init(Context context) {
        this.context = context.getApplicationContext();
        ads = new LinkedList<>();
        loadAd(this.context);
    }


    public AbsNativeEntity obtainEntity(int adType) {
        if (context == null) {
            log("get gdt data when gdt model has not init");
            return null;
        }
        // An empty cache returns null right away and starts a fetch, so the caller gets an ad only
        // on a later call.
        if (ads == null || ads.size() <= 0) {
            loadAd(context);
            return null;
        }
        // At most four entries are removed per call. Example: five are cached and the first two
        // are expired. Both are dropped, the third is returned and two remain, so loadMoreIfNeeded
        // fetches more.
        int loopNum = 4;
        GdtNativeEntity result = null;
        while (ads.size() > 0 && loopNum > 0) {
            GdtNativeEntity entity = ads.remove(0);
            if (entity != null && entity.isAvailable()) {
                result = entity;
                break;
            }
            log("loop cause current disavailabel,loop num:" + loopNum);
            loopNum--;
        }
        loadMoreIfNeeded(context);
        return result;
    }

    /**
     * 判断是否加载更多广告
     */
    private void loadMoreIfNeeded(Context context) {
        log("load more with cache size:" + ads.size());
        if (ads.size() > 2) {
            return;
        }
        loadAd(context);

    }

    private void loadAd(Context context) {
        if(TextUtils.isEmpty(DspAdConfigCenter.getGdtNativeAdvertId())){
            return;
        }
        if (loading) {
            log("load gdt when isloading");
            return;
        }
        loading = true;
        // The NativeAD is created once and reused, so later loads only call loadAD.
        if (nativeAd == null) {
            nativeAd = new NativeAD(context, DspAdConfigCenter.getGdtAppId(), DspAdConfigCenter.getGdtNativeAdvertId(), new GdtNativeAdListener(this));
        }
        nativeAd.loadAD(getLoadCount());
    }

    void addToCache(List<NativeADDataRef> list) {
        for(int i=0;i<list.size();i++){
            ads.add(new GdtNativeEntity(list.get(i)));
        }
        log("after add ad size:" + ads.size());
        setChanged();
        notifyObservers();
        recordLoad();
    }

    private int getLoadCount() {
        int load = RetryBackoffManager.getInstance().getRetryInterval("gdt");
        if (load > 30) {
            load = 30;//最大30条
        }
        return load;
    }
    private void recordLoad() {
        RetryBackoffManager.getInstance().recordAccess("gdt");
    }
    void log(String msg) {
        Logger.debug(GdtNativeFactory.class.getSimpleName(), msg);
    }

}
