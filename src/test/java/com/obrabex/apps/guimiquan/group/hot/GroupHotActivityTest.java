package com.obrabex.apps.guimiquan.group.hot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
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

/**
 * The hot-group list (GroupHotActivity) against a loopback server: the groups of /mobi/v6/group/hot.json
 * fill the grid with their names and heat badges, an empty list shows the empty tips, and a server
 * error shows the error tips.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHotActivityTest {

    private HttpServer server;
    private volatile String hotReply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "{\"ret\":0,\"data\":\"\"}";
            if (path.equals("/mobi/v6/group/hot.json")) {
                body = hotReply;
            }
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tipsText(GroupHotActivity activity) {
        View tips = activity.findViewById(R.id.group_hot_data_tips_layout);
        return ((TextView) tips.findViewById(R.id.layout_include_page_data_tips_tips_txt)).getText().toString();
    }

    @Test
    public void hotGroupsFillTheGrid() throws Exception {
        hotReply = "{\"ret\":0,\"track\":\"t2\",\"data\":["
                + "{\"id\":\"g1\",\"name\":\"周末爬山群\",\"icon\":\"\",\"memberNum\":\"35\",\"temperature\":3},"
                + "{\"id\":\"g2\",\"name\":\"读书会\",\"icon\":\"\",\"memberNum\":\"8\",\"temperature\":9}]}";
        GroupHotActivity activity = Robolectric.buildActivity(GroupHotActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.group_hot_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("周末爬山群", ((TextView) first.findViewById(R.id.group_hot_name)).getText().toString());
        assertEquals("35", ((TextView) first.findViewById(R.id.group_hot_member)).getText().toString());
        ImageView level = first.findViewById(R.id.group_hot_level);
        assertEquals(R.drawable.group_advanced_bg, shadowOf(level.getDrawable()).getCreatedFromResId());
        // a heat level outside 1..5 falls back to the first badge
        View second = grid.getAdapter().getView(1, null, grid);
        ImageView level2 = second.findViewById(R.id.group_hot_level);
        assertEquals(R.drawable.group_primary_bg, shadowOf(level2.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyListAndServerErrorShowTheirTips() throws Exception {
        hotReply = "{\"ret\":0,\"track\":\"\",\"data\":[]}";
        GroupHotActivity empty = Robolectric.buildActivity(GroupHotActivity.class).setup().get();
        waitFor(() -> tipsText(empty).length() > 0);
        assertEquals(empty.getString(R.string.group_hot_null_tips), tipsText(empty));
        assertEquals(View.GONE, empty.findViewById(R.id.group_hot_gridview).getVisibility());

        hotReply = "{\"ret\":5,\"msg\":\"busy\"}";
        GroupHotActivity failed = Robolectric.buildActivity(GroupHotActivity.class).setup().get();
        waitFor(() -> tipsText(failed).length() > 0);
        assertEquals(failed.getString(R.string.prompt_server_error), tipsText(failed));
        assertEquals(View.GONE, failed.findViewById(R.id.group_hot_gridview).getVisibility());
    }
}
