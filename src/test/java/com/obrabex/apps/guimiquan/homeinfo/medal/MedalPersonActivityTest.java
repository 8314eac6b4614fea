package com.obrabex.apps.guimiquan.homeinfo.medal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Another user's medals (opened from her profile) against a loopback server: the header counts
 * them and the grid holds one cell each below it.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalPersonActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void medalsOfTheUserFillTheGrid() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().equals("/mobi/v6/medal/user_list.json")
                    ? "{\"ret\":0,\"data\":[{\"id\":\"1\",\"title\":\"签到达人\",\"type\":2},"
                        + "{\"id\":\"2\",\"title\":\"人气王\",\"type\":6}]}"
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

        Activity zone = Robolectric.buildActivity(Activity.class).setup().get();
        ZoneLogic.goToMedalPersonActivity(zone, "1001");
        Intent intent = shadowOf(zone).getNextStartedActivity();
        MedalPersonActivity activity = Robolectric.buildActivity(MedalPersonActivity.class, intent).setup().get();

        GridView grid = ((ScrollGridView) activity.findViewById(R.id.my_medal_gv)).getRefreshableView();
        long end = System.currentTimeMillis() + 10000;
        while (activity.medalAdapter.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, activity.medalAdapter.getCount());
        // the first grid row is the header with the count
        View header = grid.getAdapter().getView(0, null, grid);
        TextView count = (TextView) header.findViewById(R.id.all_medals_textview);
        assertEquals("她获得的勋章（2）", count.getText().toString());
    }
}
