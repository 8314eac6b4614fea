package com.obrabex.apps.guimiquan.message.group;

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
 * The group notices page (GroupMessageListActivity) against a loopback server: each notice type
 * gets its prompt, a pending invite offers accept and ignore, and accepting it on the server
 * turns the row to the accepted label.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageListActivityTest {

    private HttpServer server;
    private volatile String listReply;
    private volatile int acceptCalls;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/mobi/v6/group/my_notice_list.json") ? listReply : "{\"ret\":0,\"data\":\"\"}";
            if (path.equals("/mobi/v6/group/invite_accept.json")) {
                acceptCalls++;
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String notice(String id, int type, int accepted) {
        return "{\"id\":\"" + id + "\",\"type\":" + type + ",\"ctime\":1400000000,"
                + "\"fromUser\":{\"id\":\"u1\",\"icon\":\"\",\"name\":\"小美\"},"
                + "\"groupInfo\":{\"id\":\"g1\",\"name\":\"周末爬山群\"},\"extra\":{\"accepted\":" + accepted + "}}";
    }

    @Test
    public void invitesAreListedAndAccepted() throws Exception {
        listReply = "{\"ret\":0,\"data\":[" + notice("m1", 1, 0) + "," + notice("m2", 8, 0) + "]}";
        GroupMessageListActivity activity = Robolectric.buildActivity(GroupMessageListActivity.class).setup().get();
        ListView list = ((ScrollListView) activity.findViewById(R.id.group_message_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();

        View invite = adapter.getView(first, null, list);
        assertEquals("邀请你加入群：", text(invite, R.id.message_groupNews_infoLayout_typeTxt));
        assertEquals("周末爬山群", text(invite, R.id.message_groupNews_infoLayout_groupNameTxt));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.message_groupNews_item_inviteLayout_actionLayout).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt).getVisibility());
        View dissolved = adapter.getView(first + 1, null, list);
        assertEquals("解散了群：", text(dissolved, R.id.message_groupNews_infoLayout_typeTxt));

        invite.findViewById(R.id.message_groupNews_item_inviteLayout_acceptTxt).performClick();
        waitFor(() -> acceptCalls == 1
                && adapter.getView(first, null, list).findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt).getVisibility() == View.VISIBLE);
        assertEquals(1, acceptCalls);
        View accepted = adapter.getView(first, null, list);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.message_groupNews_item_inviteLayout_actionLayout).getVisibility());
    }
}
