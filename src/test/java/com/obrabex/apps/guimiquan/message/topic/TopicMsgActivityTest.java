package com.obrabex.apps.guimiquan.message.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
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
 * The topic notices page (TopicMsgActivity) against a loopback server: a plain notice shows its
 * content, a pending transfer offer (type 7) offers accept and ignore, and an offer for a deleted
 * topic can only be ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMsgActivityTest {

    private HttpServer server;
    private volatile String listReply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/mobi/v6/my/topic_notice_list.json") ? listReply : "{\"ret\":0,\"data\":\"\"}";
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String transfer(String id, int status) {
        return "{\"id\":\"" + id + "\",\"type\":7,\"dateline\":1,\"content\":\"\","
                + "\"topic\":{\"id\":\"t" + id + "\",\"title\":\"手工圈\",\"icon\":\"\"},"
                + "\"ext\":{\"type\":1,\"status\":" + status + ",\"fromUser\":{\"id\":\"u1\",\"nickname\":\"小美\",\"icon\":\"\",\"level\":2}}}";
    }

    @Test
    public void noticesAndTransferOffersAreListed() throws Exception {
        listReply = "{\"ret\":0,\"track\":\"\",\"hasMore\":0,\"data\":["
                + "{\"id\":\"1\",\"type\":1,\"dateline\":1,\"content\":\"你的圈子有了新成员\",\"topic\":{\"id\":\"t1\",\"title\":\"手工圈\",\"icon\":\"\"}},"
                + transfer("2", 0) + "," + transfer("3", 2) + "]}";
        TopicMsgActivity activity = Robolectric.buildActivity(TopicMsgActivity.class).setup().get();
        ScrollListView scroll = activity.findViewById(R.id.topic_msg_list);
        ListView list = scroll.getRefreshableView();
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();

        assertEquals(3, adapter.getCount() - first - list.getFooterViewsCount());
        View notice = adapter.getView(first, null, list);
        assertEquals("你的圈子有了新成员", text(notice, R.id.message_topic_content));

        View pending = adapter.getView(first + 1, null, list);
        assertEquals("小美：转让圈子", text(pending, R.id.message_transfer_topic_name));
        assertEquals("【手工圈】", text(pending, R.id.message_transfer_topic_content));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.message_transfer_topic_accept_btn).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.message_transfer_topic_ignore_btn).getVisibility());

        View deleted = adapter.getView(first + 2, null, list);
        assertEquals("该圈子已被删除...", text(deleted, R.id.message_transfer_topic_content));
        assertEquals(View.GONE, deleted.findViewById(R.id.message_transfer_topic_accept_btn).getVisibility());
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.message_transfer_topic_ignore_btn).getVisibility());
    }
}
