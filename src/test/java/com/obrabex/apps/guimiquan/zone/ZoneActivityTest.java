package com.obrabex.apps.guimiquan.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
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
 * A user's profile page (ZoneActivity, where ActivityJump leads every profile start) against a
 * loopback server: the profile fills the title and the user's records fill the list below it; a
 * user the server reports as blacklisted (ret 28) gets the blacklist notice instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    private HttpServer server;
    private volatile String userInfoReply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/mobi/v7/home/user_info.json") ? userInfoReply
                    : path.equals("/mobi/v7/user/feed_list.json")
                        ? "{\"ret\":0,\"hasMore\":0,\"track\":\"t\",\"data\":[{\"type\":0,\"dateline\":1700000000,"
                        + "\"object\":{\"type\":2,\"tid\":\"p2\",\"content\":\"今天好开心\"}}]}"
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

    /** Opens a profile the way the app does, through ActivityJump. */
    private ZoneActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJump.startActivityToZoneMain(from, "1001", 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ZoneActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void profileFillsTitleAndRecords() throws Exception {
        userInfoReply = "{\"ret\":0,\"data\":{\"requestLeft\":3,\"user\":{"
                + "\"profile\":{\"nickname\":\"小雨\",\"age\":20,\"birth\":\"2000-04-01\"},"
                + "\"status\":{\"cityCode\":\"440300\",\"level\":2,\"isFriend\":false}}}}";
        ZoneActivity activity = open();
        TextView title = (TextView) activity.findViewById(R.id.activity_zone_title_txt);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("小雨", title.getText().toString());

        ListView list = ((ScrollListView) activity.findViewById(R.id.activity_zone_list)).getRefreshableView();
        StringBuilder texts = new StringBuilder();
        waitFor(() -> {
            texts.setLength(0);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof UserActiveItemEntity) {
                    collectTexts(adapter.getView(i, null, list), texts);
                }
            }
            return texts.length() > 0;
        });
        assertTrue(texts.toString(), texts.toString().contains("今天好开心"));
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void blacklistedUserShowsNotice() throws Exception {
        userInfoReply = "{\"ret\":28,\"data\":\"\"}";
        ZoneActivity activity = open();
        TextView tips = (TextView) activity.findViewById(R.id.layout_include_page_data_tips_tips_txt);
        waitFor(() -> tips.getText().length() > 0);
        assertTrue(tips.getText().toString().contains("黑名单"));
    }
}
