// Stand-in for the GDT ad SDK's NativeAD (com.qq.e.ads.nativ). Serves no ad: every load reports
// no-ad to the listener on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    /** The code the stand-in reports: no ad to serve. */
    public static final int NO_AD = 5004;

    private final NativeAdListener listener;

    /**
     * appId and posId are ignored here; the GDT SDK uses them to name the app and ad slot it
     * requests.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef data);

        void onADError(NativeADDataRef data, AdError error);
    }
}
