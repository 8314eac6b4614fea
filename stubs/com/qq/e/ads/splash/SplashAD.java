// Stand-in for the GDT ad SDK's SplashAD (com.qq.e.ads.splash). Serves no ad: building it reports
// no-ad to the listener on the main thread, as the real SDK does when it has nothing to show.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** The code the stand-in reports: no ad to serve. */
    public static final int NO_AD = 5004;

    /**
     * The container stays empty here; the GDT SDK shows the splash ad in it.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }
}
