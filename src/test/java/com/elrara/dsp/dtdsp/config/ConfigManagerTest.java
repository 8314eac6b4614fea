/*
 * Drives ConfigManager's fetch of /v1/config against a LoopbackAdServer under Robolectric. It
 * checks how a failed answer is retried and how an offline start waits for connectivity. setUp
 * gives each test a fresh server, points ServerConfig.baseUrl at it and resets the static
 * channelType and retryCount, so no value carries over from an earlier test. tearDown stops the
 * server. Each test scripts the answer, calls init, then waits on request counts and the static
 * state, advancing the main looper's clock where a retry is delayed.
 */
package com.elrara.dsp.dtdsp.config;

import static com.elrara.dsp.dtdsp.LoopbackAdServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.LoopbackAdServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {
    private LoopbackAdServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LoopbackAdServer();
        DspAdConfigCenter.setupDt("app1", "key1");
        ServerConfig.baseUrl = server.url();
        // -1 is the value the tests read as "no channel chosen". retryCount starts at zero so the
        // counts asserted below are absolute.
        ConfigManager.channelType = -1;
        ConfigManager.retryCount = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAnswerWithoutDataFailsAndIsRetriedAtOnceThenAfterTenSecondsThenNoMore() {
        server.answer("/v1/config", "{\"ret\":0}");

        ConfigManager.init(context);
        // A body with ret 0 but no data is a failure. The test expects the first request plus an
        // immediate retry, two requests with retryCount at 2, before any delay passes.
        await(() -> server.count("/v1/config") == 2 && ConfigManager.retryCount == 2);
        // Advancing the looper clock by 10 s releases the delayed retry, which makes the third
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> server.count("/v1/config") == 3);
        // A further minute of looper time must bring no fourth request. The channel stays -1
        // because no answer carried one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertEquals(3, server.count("/v1/config"));
        assertEquals(-1, ConfigManager.getChannelType());
    }

    @Test
    public void anAnswerThatIsNoJsonIsAFailureToo() {
        server.answer("/v1/config", "<html>busy</html>");

        ConfigManager.init(context);

        // A body that is not JSON takes the same failure path, so it gives the same two requests
        // and retryCount as an answer without data.
        await(() -> server.count("/v1/config") == 2 && ConfigManager.retryCount == 2);
    }

    @Test
    public void offlineItWaitsForTheNetworkThenFetchesOnceAndStopsListening() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports disconnected Wi-Fi, so after the failed first request
        // ConfigManager registers a NetworkReceiver instead of retrying on a timer.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        server.answer("/v1/config", "{\"ret\":1,\"message\":\"busy\"}");
        ConfigManager.init(context);
        await(() -> hasNetworkReceiver());
        assertEquals(1, server.count("/v1/config"));

        // The next answer carries channel gdt, which the test expects to become channelType 1 on
        // this device.
        server.answer("/v1/config", "{\"ret\":0,\"data\":{\"channel\":\"gdt\"}}");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connectivity broadcast, with the network now connected, makes the receiver fetch once
        // more.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ConfigManager.getChannelType() == 1);

        // After the successful fetch the receiver must be unregistered, and exactly two requests
        // must have been made in total.
        assertFalse(hasNetworkReceiver());
        assertEquals(2, server.count("/v1/config"));
    }

    /**
     * Scans the application's registered receivers through the Robolectric shadow and returns true
     * if any of them is a NetworkReceiver.
     */
    private boolean hasNetworkReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(context).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof NetworkReceiver) {
                return true;
            }
        }
        return false;
    }
}
