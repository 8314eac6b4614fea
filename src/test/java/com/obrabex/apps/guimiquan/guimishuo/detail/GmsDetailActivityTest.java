package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * A post's detail page opened by its id against a loopback server: the post the server sends
 * fills the head view, a signed-in user's reply is sent for that post, and a post the server
 * refuses closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsDetailActivityTest {

    private HttpServer server;
    private volatile String detailReply;
    private final Map<String, String> received = new HashMap<>();

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private String request(String path) {
        synchronized (received) {
            return received.get(path);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] sent = readAll(exchange.getRequestBody());
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (received) {
                received.put(path, new String(sent, "UTF-8") + "&" + (query == null ? "" : query));
            }
            String body = path.equals("/mobi/v6/stream/threads_detail.json") ? detailReply
                    : path.equals("/mobi/v4/login.json")
                    ? "{\"ret\":0,\"data\":{\"userid\":\"u1\",\"auth\":\"a1\",\"pauth\":\"p1\"}}"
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
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    private GmsDetailActivity open(String postId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GmsDetailActivity.start(from, postId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(GmsDetailActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The list header that holds the post, once the list has one. */
    private static View head(ListView list) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(R.id.author_name) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void fetchedPostFillsHead() throws Exception {
        detailReply = "{\"ret\":0,\"data\":{\"type\":2,\"tid\":\"p1\",\"content\":\"今天好开心\","
                + "\"timestamp\":1700000000,\"author\":{\"id\":\"u1\",\"nickname\":\"小雨\"}}}";
        GmsDetailActivity activity = open("p1");
        ListView list = ((TouchHideInputListView) activity.findViewById(R.id.listView_id)).getRefreshableView();
        waitFor(() -> head(list) != null);
        View head = head(list);
        assertEquals("帖子", ((TextView) activity.findViewById(R.id.title_textview_id)).getText().toString());
        assertEquals("小雨", ((TextView) head.findViewById(R.id.author_name)).getText().toString());
        assertTrue(((TextView) head.findViewById(R.id.content)).getText().toString().contains("今天好开心"));
    }

    @Test
    public void signedInUserRepliesToPost() throws Exception {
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
        detailReply = "{\"ret\":0,\"data\":{\"type\":2,\"tid\":\"p1\",\"content\":\"今天好开心\","
                + "\"timestamp\":1700000000,\"author\":{\"id\":\"u2\",\"nickname\":\"小雨\"}}}";
        GmsDetailActivity activity = open("p1");
        ListView list = ((TouchHideInputListView) activity.findViewById(R.id.listView_id)).getRefreshableView();
        waitFor(() -> head(list) != null);
        ((TextView) activity.findViewById(R.id.gms_detail_reply_content)).setText("我也很开心");
        activity.findViewById(R.id.gms_detail_reply_send).performClick();
        waitFor(() -> request("/mobi/v6/stream/post_add.json") != null);
        String add = URLDecoder.decode(String.valueOf(request("/mobi/v6/stream/post_add.json")), "UTF-8");
        assertTrue(add, add.contains("我也很开心"));
        assertTrue(add, add.contains("p1"));
    }

    @Test
    public void refusedPostClosesPage() throws Exception {
        detailReply = "{\"ret\":5,\"data\":\"\"}";
        GmsDetailActivity activity = open("gone");
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
