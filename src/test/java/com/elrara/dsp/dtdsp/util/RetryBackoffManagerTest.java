/*
 * Checks RetryBackoffManager's retry interval per key. A key with no recorded access always
 * reports 2. Asking right after recordAccess doubles the interval on each call, 4 and then 8.
 */
package com.elrara.dsp.dtdsp.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryBackoffManagerTest {

    @Test
    public void aKeyNeverLoadedStaysAtTwo() {
        RetryBackoffManager m = RetryBackoffManager.getInstance();
        assertEquals(2, m.getRetryInterval("never"));
        assertEquals(2, m.getRetryInterval("never"));
        assertEquals(2, m.getRetryInterval(""));
    }

    @Test
    public void askingAgainWithinAMinuteOfALoadDoubles() throws InterruptedException {
        RetryBackoffManager m = RetryBackoffManager.getInstance();
        m.recordAccess("fresh");
        // A short sleep places the query after the recorded access but well within a minute of it.
        Thread.sleep(5);
        assertEquals(4, m.getRetryInterval("fresh"));
        assertEquals(8, m.getRetryInterval("fresh"));
    }
}
