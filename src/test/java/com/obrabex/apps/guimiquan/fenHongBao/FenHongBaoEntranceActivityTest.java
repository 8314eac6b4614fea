/*
 * Runs the red-packet entrance and its page under Robolectric against a local HttpServer that
 * serves only the cert path, answering with whatever JSON the test last put in reply and counting
 * the requests. setUp points the app at that server by saving its loopback address as the custom
 * host before the login business is set up, and tearDown stops it and restores environment 0.
 * clickGoToRedPacket opens the entrance, clicks its button and runs the main looper until the
 * loading dialog closes, and the tests then inspect what the entrance started. The QQ and Qzone
 * test needs no server: it drives the share facade directly and records outcomes in a static list.
 */
package com.obrabex.apps.guimiquan.fenHongBao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.fenhongbao.FenhongbaoActivity;
import com.obrabex.libs.fenhongbao.FenhongbaoJsInterface;
import com.obrabex.libs.qq.QQEntranceActivity;
import com.obrabex.libs.qq.QQLibFacade;
import com.obrabex.libs.qq.QQShareCmd;
import com.obrabex.libs.qq.QzoneShareCmd;
import com.obrabex.libs.qq.shareQQ.QQShareFactory;
import com.obrabex.libs.qq.shareQzone.QzoneShareFactory;
import com.obrabex.libs.weibo.LibShareEntranceActivity;
import com.obrabex.libs.weibo.WeiboShareEntity;
import com.sina.weibo.sdk.api.WebpageObject;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The red-packet entrance: the button fetches a cert from the server and opens the red-packet
 * page with it; a reply without a cert keeps the user on the entrance. The page's bridge shares to
 * Weibo; its QQ and Qzone share commands report a share screen left without a result as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class FenHongBaoEntranceActivityTest {

    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, so volatile makes the
     * latest reply visible there; each test that reaches the server sets it before clicking, since
     * the handler calls getBytes on it.
     */
    private volatile String reply;
    /**
     * Incremented on the handler thread and read by clickGoToRedPacket's assertEquals on the test
     * thread. JUnit builds a new instance per test, so each test starts at 0.
     */
    private volatile int requests;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress().getPort() for
        // the custom host; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches contexts by path prefix, so any other path, such as the Weibo test's
        // share.png, gets its built-in 404.
        server.createContext("/fenhongbao/get_auth.json", exchange -> {
            requests++;
            byte[] bytes = reply.getBytes("UTF-8");
            // The length must be in bytes, not chars: with UTF-8, a reply holding Chinese text
            // would have more bytes than characters.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            // Closing the body ends the exchange; without it the app's request would not see a
            // complete response.
            out.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Same order as StandIn.before: environment 4 and the saved host come first, so
        // ServerCfg.updateHost reads the host into ServerCfg.HOST before the login business is
        // initialised.
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + server.getAddress().getPort());
        ServerCfg.updateHost(context);
        LoginBusiness.getInstance().init(context);
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges; CURR_ENV goes back to 0 because it
        // is static and would carry into later tests in this JVM.
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void certOpensRedPacketPage() throws Exception {
        // The cert sits under data.auth; the assertions show it reaching FenhongbaoActivity
        // unchanged as the login_cert extra.
        reply = "{\"ret\":0,\"data\":{\"auth\":\"cert-42\"}}";
        FenHongBaoEntranceActivity activity = clickGoToRedPacket();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FenhongbaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cert-42", next.getStringExtra("login_cert"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyWithoutCertStaysOnEntrance() throws Exception {
        // ret 0 but no auth: a successful reply with nothing to hand over must start nothing and
        // leave the entrance open.
        reply = "{\"ret\":0,\"data\":{}}";
        FenHongBaoEntranceActivity activity = clickGoToRedPacket();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWeiboShareWhosePictureIsGoneGoesOnWithoutIt() throws Exception {
        reply = "{\"ret\":0,\"data\":{\"auth\":\"cert-42\"}}";
        Intent intent = shadowOf(clickGoToRedPacket()).getNextStartedActivity();
        // The page is built from the entrance's own intent, so it carries the cert exactly as a
        // real start would.
        final FenhongbaoActivity page = Robolectric.buildActivity(FenhongbaoActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view; the bridge is then read
        // back under the name "Android" that the page registered it with.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        FenhongbaoJsInterface bridge = (FenhongbaoJsInterface) shadowOf(web).getJavascriptInterface("Android");
        // the page shares to Weibo with a picture that its server no longer has (404)
        bridge.Application_Share("{\"channel\":\"weibo\",\"title\":\"抢红包\",\"desc\":\"快来抢\",\"image\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/fenhongbao/share.png\",\"link\":\"https://redpacket.example/s\"}", 7);
        // The share waits on the picture download, so the looper runs until a start is queued;
        // peek leaves the intent in place for the getNextStartedActivity below to take.
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(page).getNextStartedActivity();
        assertNotNull(weibo);
        assertEquals(LibShareEntranceActivity.class.getName(), weibo.getComponent().getClassName());
        WeiboShareEntity entity = (WeiboShareEntity) weibo.getSerializableExtra("share_entity");
        assertEquals("抢红包", ((WebpageObject) entity.createMsg().mediaObject).title);
        // After the failed download the title still reaches the Weibo message, and the latest
        // dialog must be closed so nothing is left covering the page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aQqOrQzoneShareLeftWithoutAResultIsReportedCancelled() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough as host, since the facade only needs something to start the QQ
        // share screen for a result.
        QQLibFacade.shareToQQ(host, "qq-id", QQShareFactory.createText("抢红包", "https://redpacket.example/s", "快来抢", "", ""), new QqShare());
        // Each share is answered before the next one starts; otherwise
        // getNextStartedActivityForResult would hand back the QQ start when the Qzone one is
        // wanted.
        backFromQqShareScreen(host);
        QQLibFacade.shareToQzone(host, "qq-id", QzoneShareFactory.createText("抢红包", "https://redpacket.example/s", "快来抢", ""), new QqShare.Qzone());
        backFromQqShareScreen(host);
        // Both commands append to one shared list, so the order shows QQ was reported before
        // Qzone, and neither reported success or error.
        assertEquals(Arrays.asList("qq cancel", "qzone cancel"), QqShare.outcomes);
    }

    /** The user goes back from the share screen before it sets a result. */
    private static void backFromQqShareScreen(Activity host) {
        // Runs queued main-thread work first, so a share screen start that was posted rather than
        // made at once is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent entrance = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(QQEntranceActivity.class.getName(), entrance.getComponent().getClassName());
        // RESULT_CANCELED with no data is what a screen left by back delivers; the commands must
        // turn that into onCancel.
        shadowOf(host).receiveResult(entrance, Activity.RESULT_CANCELED, null);
    }

    public static class QqShare extends QQShareCmd.ShareActivityCmd<Activity> {
        static final List<String> outcomes = new ArrayList<String>();
        public void onSucc(Activity target) { outcomes.add("qq succ"); }
        public void onError(Activity target) { outcomes.add("qq error"); }
        public void onCancel(Activity target) { outcomes.add("qq cancel"); }

        public static class Qzone extends QzoneShareCmd.ShareActivityCmd<Activity> {
            public void onSucc(Activity target) { outcomes.add("qzone succ"); }
            public void onError(Activity target) { outcomes.add("qzone error"); }
            public void onCancel(Activity target) { outcomes.add("qzone cancel"); }
        }
    }

    private FenHongBaoEntranceActivity clickGoToRedPacket() throws Exception {
        FenHongBaoEntranceActivity activity = Robolectric.buildActivity(FenHongBaoEntranceActivity.class).setup().get();
        activity.findViewById(R.id.fhb_entrance_tv_goto_fhb).performClick();
        // The loading dialog must already show right after the click; it is held here so the loop
        // below can watch it close.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // both callbacks cancel the loading dialog
        long end = System.currentTimeMillis() + 10000;
        while (loading.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(loading.isShowing());
        // Exactly one request: the click reached the server once, and the count started at 0 for
        // this test instance.
        assertEquals(1, requests);
        return activity;
    }
}
