package com.obrabex.apps.guimiquan.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    private HttpServer server;
    private volatile String detailReply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().equals("/mobi/v6/topic/detail.json")
                    ? detailReply : "{\"ret\":0,\"data\":\"\"}";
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
        AccountKeeper.saveAccount(context, new Account("me", "auth", "pauth", 1));
        LoginBusiness.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    private TopicDetailActivity open(String topicId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDetailActivity.start(from, topicId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loadedTopicShowsItsTitle() throws Exception {
        detailReply = "{\"ret\":0,\"data\":{\"tid\":\"t1\",\"author\":{\"id\":\"u2\",\"nickname\":\"Ann\"},"
                + "\"extra\":{\"topic\":\"Cats\",\"onlines\":12}}}";
        final TopicDetailActivity activity = open("t1");
        final TextView title = (TextView) activity.findViewById(R.id.topic_detail_title_txt);
        waitFor(() -> "Cats".equals(title.getText().toString()));

        assertEquals("Cats", title.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletedTopicClosesTheScreen() throws Exception {
        detailReply = "{\"ret\":65,\"data\":\"\"}";
        final TopicDetailActivity activity = open("t1");
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
    }
}
