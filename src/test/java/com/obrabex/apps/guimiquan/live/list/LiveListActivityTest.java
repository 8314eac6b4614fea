package com.obrabex.apps.guimiquan.live.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/** The live list of a user (opened from her zone or the "me" tab), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {

    private static final String PATH = "/mobi/v6/user/liveshow_threads_list.json";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication())
                .saveCustomHost(server.host());
        ServerCfg.updateHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheLivesTheServerLists() throws Exception {
        server.on(PATH, request -> {
            assertEquals("u2", request.param("userId"));
            JSONObject room = new JSONObject().put("id", "r1").put("title", "晚上好")
                    .put("cover", "").put("state", "直播中").put("totalOnline", 12);
            JSONObject author = new JSONObject().put("userid", "u2").put("username", "小雨")
                    .put("level", 3).put("usericon", "").put("isBusiness", 0)
                    .put("homeStatus", 0).put("isOnline", 1);
            JSONObject live = new JSONObject().put("room", room).put("author", author)
                    .put("timestamp", System.currentTimeMillis() / 1000);
            return new JSONObject().put("ret", 0).put("hasMore", 0).put("track", "t1")
                    .put("data", new JSONArray().put(new JSONObject().put("itemType", 10).put("live", live)));
        });
        LiveListActivity activity = open("u2");
        String texts = waitForText(activity, "12人观看");

        assertTrue(texts, texts.contains("她的直播"));
        assertTrue(texts, texts.contains("小雨"));
        assertTrue(texts, texts.contains("晚上好"));
        assertEquals(View.GONE, activity.findViewById(R.id.createBtn).getVisibility());
    }

    @Test
    public void failedFirstPageShowsTheErrorTip() throws Exception {
        server.on(PATH, request -> StubServer.error(StubServer.RET_SERVER_ERROR, "fail"));
        LiveListActivity activity = open("u2");
        View tips = activity.findViewById(R.id.pageDataTipsLy);
        for (int i = 0; i < 60 && !tips.findViewById(R.id.layout_include_page_data_tips_action_btn).isShown(); i++) {
            idle();
        }
        assertTrue(tips.findViewById(R.id.layout_include_page_data_tips_action_btn).isShown());
    }

    private LiveListActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class);
        intent.putExtra("uid", uid);
        return Robolectric.buildActivity(LiveListActivity.class, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String waitForText(LiveListActivity activity, String wanted) throws Exception {
        String texts = "";
        for (int i = 0; i < 60 && !texts.contains(wanted); i++) {
            idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            StringBuilder sb = new StringBuilder();
            collect(root, sb);
            texts = sb.toString();
        }
        return texts;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
