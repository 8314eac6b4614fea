package com.obrabex.apps.guimiquan.group.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.content.Intent;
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
 * A group's member list (GroupMemberListActivity) against a loopback server: the owner comes
 * first under "群主", the others under "成员", the title counts them; a failed load with nothing
 * shown yet gives the error tips.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {

    private HttpServer server;
    private volatile String memberReply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "{\"ret\":0,\"data\":\"\"}";
            if (path.equals("/mobi/v6/group/group_member_list.json")) {
                body = memberReply;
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

    private GroupMemberListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberListActivity.class);
        intent.putExtra("intent_key_group_id", "g1");
        return Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
    }

    private static String member(String id, String name, String about, long time) {
        return "{\"id\":\"" + id + "\",\"icon\":\"\",\"age\":25,\"name\":\"" + name + "\",\"about\":\"" + about
                + "\",\"addr\":\"杭州\",\"lastActiveTime\":" + time + "}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerFirstThenMembers() throws Exception {
        memberReply = "{\"ret\":0,\"data\":{\"master\":" + member("u1", "群主小美", "爱爬山", 1400000000L)
                + ",\"commonList\":[" + member("u2", "小红", "", 0) + "," + member("u3", "小兰", "读书", 0) + "]}}";
        GroupMemberListActivity activity = open();
        TextView title = activity.findViewById(R.id.title_text);
        waitFor(() -> title.getText().toString().equals("成员列表(3)"));
        assertEquals("成员列表(3)", title.getText().toString());

        ListView list = ((ScrollListView) activity.findViewById(R.id.listView)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        View owner = list.getAdapter().getView(first, null, list);
        assertEquals("群主", text(owner, R.id.type_text));
        assertEquals("群主小美", text(owner, R.id.name_text));
        assertEquals("25岁", text(owner, R.id.age_text));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.time_text).getVisibility());
        View second = list.getAdapter().getView(first + 1, null, list);
        assertEquals("成员", text(second, R.id.type_text));
        assertEquals("点击进入我的主页了解更多", text(second, R.id.key_words_text));
        assertEquals(View.GONE, second.findViewById(R.id.time_text).getVisibility());
        View third = list.getAdapter().getView(first + 2, null, list);
        assertEquals(View.GONE, third.findViewById(R.id.type_text).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorTips() throws Exception {
        memberReply = "{\"ret\":3,\"msg\":\"no\"}";
        GroupMemberListActivity activity = open();
        View tips = activity.findViewById(R.id.data_tip_layout);
        TextView tipsTxt = tips.findViewById(R.id.layout_include_page_data_tips_tips_txt);
        waitFor(() -> tipsTxt.getText().length() > 0);
        assertEquals("加载失败，请点击重试", tipsTxt.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }
}
