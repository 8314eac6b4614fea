package com.obrabex.apps.guimiquan.fenHongBao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.fenhongbao.FenhongbaoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The red-packet entrance: the button fetches a cert from the server and opens the red-packet
 * page with it; a reply without a cert keeps the user on the entrance.
 */
@RunWith(RobolectricTestRunner.class)
public class FenHongBaoEntranceActivityTest {

    private HttpServer server;
    private volatile String reply;
    private volatile int requests;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fenhongbao/get_auth.json", exchange -> {
            requests++;
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + server.getAddress().getPort());
        ServerCfg.updateHost(context);
        LoginBusiness.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void certOpensRedPacketPage() throws Exception {
        reply = "{\"ret\":0,\"data\":{\"auth\":\"cert-42\"}}";
        FenHongBaoEntranceActivity activity = clickGoToRedPacket();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FenhongbaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cert-42", next.getStringExtra("login_cert"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyWithoutCertStaysOnEntrance() throws Exception {
        reply = "{\"ret\":0,\"data\":{}}";
        FenHongBaoEntranceActivity activity = clickGoToRedPacket();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private FenHongBaoEntranceActivity clickGoToRedPacket() throws Exception {
        FenHongBaoEntranceActivity activity = Robolectric.buildActivity(FenHongBaoEntranceActivity.class).setup().get();
        activity.findViewById(R.id.fhb_entrance_tv_goto_fhb).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // both callbacks cancel the loading dialog
        long end = System.currentTimeMillis() + 10000;
        while (loading.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(loading.isShowing());
        assertEquals(1, requests);
        return activity;
    }
}
