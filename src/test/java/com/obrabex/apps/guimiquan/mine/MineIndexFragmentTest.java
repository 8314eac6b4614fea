/*
 * Tests the main screen's "mine" tab: the counts it shows, the screens its entries open, and its
 * new-background dot. The first test seeds follows, a post and likes in the stub server's store,
 * then opens the tab through MineScreens. The second sets the daily start's refresh time back a
 * day, so that a new main screen sees a background added after the tab was viewed.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.appEnterRequester.AppEnterRequesterManager;
import com.obrabex.apps.guimiquan.live.list.LiveListActivity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** The fourth tab of the main screen: the signed-in user's name, counts and entries. */
@RunWith(RobolectricTestRunner.class)
public class MineIndexFragmentTest {

    @Rule public StandIn standIn = new StandIn();

    @Test
    public void theTabShowsTheUsersNameCountsAndEntries() throws Exception {
        JSONObject user = MineScreens.signIn(standIn);
        Store store = standIn.server().store();
        String uid = user.getString("userid");
        // a live master: the tab offers her lives
        store.update("users", uid, new JSONObject().put("is_live_master", 1));
        // One follow by the user and two follows of her give "关注 1" and "粉丝 2".
        store.insert("follows", new JSONObject().put("userid", uid).put("follow_uid", "1"));
        store.insert("follows", new JSONObject().put("userid", "1").put("follow_uid", uid));
        store.insert("follows", new JSONObject().put("userid", "2").put("follow_uid", uid));
        String post = store.insert("posts", new JSONObject().put("userid", uid).put("content", "今天好开心")).getString("id");
        // Five likes on her one post give "获赞 5".
        for (int i = 0; i < 5; i++) {
            store.insert("post_likes", new JSONObject().put("post_id", post).put("userid", "liker" + i));
        }

        MainActivity main = MineScreens.openTab().get();
        View tab = MineScreens.tab(main);
        // shown reads the tab's texts; its second argument is the user's shown name.
        List<String> texts = MineScreens.shown(tab, "小雨");
        System.out.println("SCREEN me tab " + texts);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("闺蜜号：未设置", "获赞 5", "关注 1", "粉丝 2",
                "我的发言", "我的收藏", "我的蜜友", "我的圈子", "我的直播")));

        tab.findViewById(R.id.mine_index_my_speech_layout).performClick();
        // The speech entry opens MySpeechActivity, and the live entry opens LiveListActivity.
        assertTrue(StandIn.next(main) instanceof MySpeechActivity);
        tab.findViewById(R.id.mine_packet_container_layout_live_play).performClick();
        assertTrue(StandIn.next(main) instanceof LiveListActivity);
    }

    @Test
    public void aNewBackgroundAfterTheTabWasSeenShowsItsDotAgain() throws Exception {
        MineScreens.signIn(standIn);
        final Context app = RuntimeEnvironment.getApplication();
        MainActivity main = MineScreens.openTab().get();
        // once the start's requests (the daily one included) are done, the user looks at the tab
        StandIn.waitFor(() -> AppEnterRequesterManager.getStorage(app).getRefreshTime() > 0);
        main.findViewById(R.id.main_tab_mine).performClick();
        standIn.server().store().insert("backgrounds", new JSONObject().put("title", "新背景")
                .put("create_time", System.currentTimeMillis() / 1000 + 60));
        // the next day's start
        AppEnterRequesterManager.getStorage(app).setRefreshTime(System.currentTimeMillis() - 24 * 3600 * 1000L);

        // A new main screen stands in for the next start; its dot is read from that screen.
        final View dot = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_mine_new_tips);
        MineScreens.laidOutUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
