/*
 * Checks that saveHost stores a host, CDN, talk host and talk port and reports whether it stored
 * them, refusing an empty host. updateHost then loads the stored values back into ServerCfg's
 * static fields, overwriting the stale values set in between.
 */
package com.obrabex.apps.guimiquan.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hosts handed back by hosts_get.json are kept and come back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ServerCfgTest {

    @Test
    public void savedHostsAreRestoredOnTheNextStartAndEmptyOnesRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // Other tests change CURR_ENV, so it is set back to 0 before saving.
        ReleaseConfig.CURR_ENV = 0;

        assertTrue(ServerCfg.saveHost(context, "127.0.0.1:8081", "127.0.0.1:8082", "127.0.0.1", 9000));
        // The empty host is refused, and the asserts below show the first save's values were kept.
        assertFalse(ServerCfg.saveHost(context, "", "127.0.0.1:8082", "127.0.0.1", 9000));

        // The fields are made stale on purpose, so every match below must come from updateHost.
        ServerCfg.HOST = "http://stale";
        ServerCfg.CDN = "http://stale";
        ServerCfg.TALK_HOST = "stale";
        ServerCfg.TALK_PORT = 1;
        ServerCfg.updateHost(context);

        assertEquals("http://127.0.0.1:8081", ServerCfg.HOST);
        assertEquals("http://127.0.0.1:8082", ServerCfg.CDN);
        assertEquals("127.0.0.1", ServerCfg.TALK_HOST);
        assertEquals(9000, ServerCfg.TALK_PORT);
    }
}
