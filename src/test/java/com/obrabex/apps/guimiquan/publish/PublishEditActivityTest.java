package com.obrabex.apps.guimiquan.publish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guimishuo.GmsFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Writing a post from the feed's post button against a loopback server: a signed-in user's text
 * is checked by the server and then sent as a new post; a text under five characters is never
 * sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishEditActivityTest {

    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (received) {
                received.put(path, buf.toString("UTF-8") + "&" + (query == null ? "" : query));
            }
            String body = path.equals("/mobi/v4/login.json")
                    ? "{\"ret\":0,\"data\":{\"userid\":\"u1\",\"auth\":\"a1\",\"pauth\":\"p1\"}}"
                    : path.equals("/mobi/v3/stream/validate_threads_add.json") ? "{\"ret\":0,\"data\":{\"tid\":\"t9\"}}"
                    : path.equals("/mobi/v6/stream/threads_add.json")
                    ? "{\"ret\":0,\"data\":{\"coin\":0,\"thread\":{\"type\":2,\"tid\":\"t9\",\"content\":\"x\"}}}"
                    : "{\"ret\":0,\"data\":\"\"}";
            byte[] bytes = body.getBytes("UTF-8");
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
        LoginBusiness.getInstance().loginWithObrabex(ServerCfg.HOST + "/mobi/v4/login.json",
                new HashMap<String, String>(), "ua", new LoginBusiness.ObrabexCallback() {
                    @Override
                    public void onSucc(JSONObject userInfo) {
                    }

                    @Override
                    public void onError(int code) {
                    }
                });
        waitFor(() -> LoginBusiness.getInstance().isLogon());
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String request(String path) {
        synchronized (received) {
            return received.get(path);
        }
    }

    /** Opens the editor the way the feed's post button does, types the text and presses send. */
    private void send(String text) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new GmsFragment().goToPublishEditActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        PublishEditActivity activity = Robolectric.buildActivity(PublishEditActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.publish_input_edit)).setText(text);
        activity.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
    }

    @Test
    public void textPostIsCheckedThenSent() throws Exception {
        send("今天天气真好呀");
        waitFor(() -> request("/mobi/v6/stream/threads_add.json") != null);
        assertTrue(request("/mobi/v3/stream/validate_threads_add.json") != null);
        String add = URLDecoder.decode(request("/mobi/v6/stream/threads_add.json"), "UTF-8");
        assertTrue(add, add.contains("content=今天天气真好呀"));
        assertTrue(add, add.contains("tid=t9"));
    }

    @Test
    public void tooShortTextIsNotSent() throws Exception {
        send("好");
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(received.containsKey("/mobi/v3/stream/validate_threads_add.json"));
    }
}
