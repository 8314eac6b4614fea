package com.obrabex.apps.guimiquan.backendCfgCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.task.CfgMgr;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The config centre against a loopback config server: function control (type 3) answers at once,
 * from the cache or its all-open default, and refreshes in the background; a later change reaches
 * the type's update handler; a refused answer with nothing cached fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendCfgCenterTest {

    private static final int TYPE_FC = 3;
    private static final int TYPE_SEARCH = 5;

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String answer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobi/v4/config/latest.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context)
                .saveCustomHost("127.0.0.1:" + server.getAddress().getPort());
        ServerCfg.updateHost(context);

        setStatic(BackendCfgCenter.class, "_instance", null);
        setStatic(CfgMgr.class, "_instance", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void functionControlAnswersAtOnceAndCachesWhatTheServerSends() {
        answer = fcAnswer(0, "1");

        Result first = get(TYPE_FC);
        assertTrue("with nothing cached every function is open",
                ((BackendCfgFC) first.cfg).getFunctionEnable().getPostGmsEnable());
        settle(1);

        Result second = get(TYPE_FC);
        assertFalse(((BackendCfgFC) second.cfg).getFunctionEnable().getPostGmsEnable());
        assertEquals("within 10 minutes the cached config is used", 1, requests.get());
    }

    @Test
    public void changedConfigReachesTheUpdateHandlerAfterTheCachedOneIsReturned() throws Exception {
        answer = fcAnswer(0, "1");
        get(TYPE_FC);
        settle(1);

        // a new start of the app: the cached config is due for an update
        setStatic(BackendCfgCenter.class, "_instance", null);
        final List<IBackendCfg[]> updates = new ArrayList<IBackendCfg[]>();
        BackendCfgCenter center = BackendCfgCenter.getInstance(context);
        handlers(center).put(BackendCfgFC.createUrlEntity().urlKey, new IBackendCfgUpdatedHandler() {
            @Override
            public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
                updates.add(new IBackendCfg[] {latestCfg, oldCfg});
            }
        });
        answer = fcAnswer(0, "0");

        Result cached = get(TYPE_FC);
        assertFalse("the cached config comes first",
                ((BackendCfgFC) cached.cfg).getFunctionEnable().getPostGmsEnable());
        settle(2);

        assertEquals(1, updates.size());
        assertTrue(((BackendCfgFC) updates.get(0)[0]).getFunctionEnable().getPostGmsEnable());
        assertFalse(((BackendCfgFC) updates.get(0)[1]).getFunctionEnable().getPostGmsEnable());
        assertTrue("the update is cached", ((BackendCfgFC) get(TYPE_FC).cfg).getFunctionEnable().getPostGmsEnable());
        assertEquals(2, requests.get());
    }

    @Test
    public void refusedAnswerWithoutCacheFails() {
        answer = "{\"ret\":1,\"data\":{}}";

        Result result = get(TYPE_SEARCH);
        assertTrue(result.failed);
        assertNull(result.cfg);
    }

    private static String fcAnswer(int ret, String addThread) {
        return "{\"ret\":" + ret + ",\"data\":{\"disaster_recovery\":{\"close\":{\"desc\":\"closed\","
                + "\"items\":{\"save_info\":\"0\",\"add_topic\":\"0\",\"add_post\":\"0\",\"add_thread\":\""
                + addThread + "\"}}}}}";
    }

    private static class Result {
        IBackendCfg cfg;
        boolean failed;
        boolean done;
    }

    private Result get(int type) {
        final Result result = new Result();
        BackendCfgCenter.getInstance(context).get(type, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int type, IBackendCfg cfg) {
                result.cfg = cfg;
                result.done = true;
            }

            @Override
            public void onFail(int type) {
                result.failed = true;
                result.done = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue("callback within 10 s", result.done);
        return result;
    }

    /** Waits for the n-th request to the server and for its answer to be handled. */
    private void settle(int n) {
        long end = System.currentTimeMillis() + 10000;
        while (requests.get() < n && System.currentTimeMillis() < end) {
            sleep();
        }
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IBackendCfgUpdatedHandler> handlers(BackendCfgCenter center) throws Exception {
        Field f = BackendCfgCenter.class.getDeclaredField("_cfgUpdatedHandlerMap");
        f.setAccessible(true);
        return (Map<String, IBackendCfgUpdatedHandler>) f.get(center);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
