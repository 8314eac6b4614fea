package com.obrabex.apps.guimiquan.guimishuo.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivityTest;
import com.obrabex.apps.guimiquan.guimishuo.topic.TopicSearchActivity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MyFocusTopicActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.Store;

/**
 * The first tab's 关注 page against the stand-in: the topics one follows and friends' news; its
 * 查看更多 opens the followed topics with one to follow, and their search box the topic search.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsFocusFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void followedTopicsFriendsNewsAndOneToFollow() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        String uid = me.getString("userid");
        store.insert("topic_focus", new JSONObject().put("topic_id", "1").put("userid", uid));
        String lily = store.first("users", "nickname", "莉莉").getString("userid");
        store.insert("friends", new JSONObject().put("userid", uid).put("friend_id", lily));
        store.insert("friends", new JSONObject().put("userid", lily).put("friend_id", uid));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gms_tab_focus).performClick();
        StandIn.waitFor(() -> FeedScreens.texts(main).contains("护肤心得"));
        ListView news = ((ScrollListView) main.findViewById(R.id.gms_focus_lv)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(news, "今天和闺蜜吃了火锅，好开心") != null);

        main.findViewById(R.id.gms_focus_view_more_tv).performClick();
        Activity mine = StandIn.next(main);
        assertTrue(mine instanceof MyFocusTopicActivity);
        ListView topics = ((ScrollListView) mine.findViewById(R.id.scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(topics, "护肤心得") != null);
        // a topic to follow is suggested under them
        StandIn.waitFor(() -> suggestion(topics) != null);
        android.view.View suggestion = suggestion(topics);
        String title = ((android.widget.TextView) suggestion.findViewById(R.id.mine_topic_item_name_txt)).getText().toString();
        String id = store.first("topics", "title", title).getString("id");
        assertTrue(store.find("topic_focus", "topic_id", id).stream().noneMatch(f -> uid.equals(f.optString("userid"))));
        FeedScreens.textView(suggestion, "关注").performClick();
        StandIn.waitFor(() -> store.find("topic_focus", "topic_id", id).stream().anyMatch(f -> uid.equals(f.optString("userid"))));
        assertTrue(store.find("topic_focus", "topic_id", id).stream().anyMatch(f -> uid.equals(f.optString("userid"))));

        // its search box opens the topic search (whose search path the profiles part serves)
        mine.findViewById(R.id.mine_area).performClick();
        Activity search = StandIn.next(mine);
        assertTrue(search instanceof TopicSearchActivity);
        ((android.widget.EditText) search.findViewById(R.id.topic_search_text)).setText("护肤");
        search.findViewById(R.id.topic_search_btn).performClick();
        ListView found = ((ScrollListView) search.findViewById(R.id.topic_search_list)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(found, "护肤心得") != null);
        assertNotNull(FeedScreens.rowShowing(found, "护肤心得"));
    }

    /** The row of a topic suggested to follow (the one with a 关注 button). */
    private static android.view.View suggestion(ListView topics) {
        return FeedScreens.row(topics, row -> row.findViewById(R.id.mine_topic_item_focus_btn) != null
                && row.findViewById(R.id.mine_topic_item_focus_btn).isShown());
    }
}
