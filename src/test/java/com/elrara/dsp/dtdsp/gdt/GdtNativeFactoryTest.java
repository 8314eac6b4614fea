/*
 * Feeds GdtNativeFactory a hand-made batch of four NativeADDataRef objects and checks the order
 * they are served in and when another load starts. The factory is a singleton from getInstance.
 * The main looper is idled once after creating it, so any work it posted runs before the cache is
 * filled.
 */
package com.elrara.dsp.dtdsp.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdtNativeFactoryTest {

    @Test
    public void servesABatchInOrderAndRefillsAtTwoLeftUntilGdtAnswersNoAd() {
        DspAdConfigCenter.setupGdt("gdtApp", "gdtNative", "gdtBanner", "gdtSplash");
        GdtNativeFactory factory = GdtNativeFactory.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        List<NativeADDataRef> batch = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            batch.add(ad("ad" + i));
        }
        // addToCache bypasses any network load. The four ads are served first in, first out.
        factory.addToCache(batch);

        assertEquals("ad1", factory.obtainEntity(0).getTitle());
        // After one is taken, three remain, so no refill has started yet.
        assertFalse(factory.loading);
        assertEquals("ad2", factory.obtainEntity(0).getTitle());
        // Taking the second leaves two, which starts a refill and sets loading.
        assertTrue(factory.loading);

        // Once the looper has run the refill, loading is expected to be cleared again, with no ad
        // added.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(factory.loading);
    }

    /**
     * A minimal ad whose only distinguishing value is its title. getAdPatternType returns 1 and
     * every other getter is empty or zero.
     */
    private static NativeADDataRef ad(final String title) {
        return new NativeADDataRef() {
            public String getTitle() { return title; }
            public String getDesc() { return ""; }
            public String getIconUrl() { return ""; }
            public String getImgUrl() { return ""; }
            public List<String> getImgList() { return new ArrayList<>(); }
            public boolean isAPP() { return false; }
            public long getDownloadCount() { return 0; }
            public int getAdPatternType() { return 1; }
            public int getProgress() { return 0; }
            public void onExposured(View view) { }
            public void onClicked(View view) { }
        };
    }
}
