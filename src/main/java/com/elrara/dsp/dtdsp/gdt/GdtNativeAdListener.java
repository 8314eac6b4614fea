/*
 * Routes native ad SDK callbacks back into the owning factory: loaded ads go into its cache, and
 * every other outcome is only logged.
 */
package com.elrara.dsp.dtdsp.gdt;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

class GdtNativeAdListener implements NativeAD.NativeAdListener {
    final GdtNativeFactory owner;

    GdtNativeAdListener(GdtNativeFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // The flag is cleared before the empty check, so an empty result still lets the next
        // loadAd request go out.
        owner.loading = false;
        if (list == null || list.size() <= 0) {
            return;
        }
        owner.addToCache(list);
    }

    @Override
    public void onNoAD(AdError adError) {
        // Clearing the flag here and in onADError lets the factory try again; status changes leave
        // the flag untouched.
        owner.loading = false;
        owner.log("get ad on no ad,error code :" + adError.getErrorCode());
    }


    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        owner.log("get ad on status changed:" + nativeADDataRef.getProgress());
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        owner.loading = false;
        owner.log("ad error code :" + adError.getErrorCode());
    }

}
