package com.obrabex.apps.guimiquan.find.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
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

/**
 * The hairstyle street against a loopback server: the hot styles fill the grid once the
 * recommended topics have loaded too, and a hair-length entry opens its category.
 */
@RunWith(RobolectricTestRunner.class)
public class HairstyleSetActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/mobi/v6/hairstyle/article_list.json")
                    ? "{\"ret\":0,\"data\":[{\"id\":\"1\",\"img\":\"\",\"title\":\"短发\",\"attention\":\"12\"},"
                        + "{\"id\":\"2\",\"img\":\"\",\"title\":\"卷发\",\"attention\":\"8\"}]}"
                    : "{\"ret\":0,\"data\":[]}";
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

    @Test
    public void hotStylesFillGridAndHairLengthOpensCategory() throws Exception {
        HairstyleSetActivity activity = Robolectric.buildActivity(HairstyleSetActivity.class).setup().get();
        AdapterView<?> grid = ((ScrollGridView) activity.findViewById(R.id.hot_grid_view)).getRefreshableView();
        long end = System.currentTimeMillis() + 10000;
        while (styles(grid) < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, styles(grid));

        activity.findViewById(R.id.long_hair).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HairstyleCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1008", next.getStringExtra("cate"));
    }

    /** The grid's adapter also counts its header cells; only the style entries are counted. */
    private static int styles(AdapterView<?> grid) {
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof HairstyleItemEntity) {
                count++;
            }
        }
        return count;
    }
}
