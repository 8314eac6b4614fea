/*
 * Tests the first tab's 关注 page and the screens it leads to, all run against data inserted into
 * the StandIn store. The first test makes the user follow all but three topics and sets up a
 * two-way friendship with 莉莉. It checks the followed topics and 莉莉's news, then opens the
 * followed-topics screen and follows two suggested topics in turn, refreshing after each. Last it
 * reaches the topic search from the search row. The second test removes a one-way friendship and
 * pulls the news again, expecting no data rows. The suggestion, refresh and follow helpers hold
 * the polling that these steps depend on.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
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

import java.util.List;

import stubserver.Store;

/**
 * The first tab's 关注 page against the stand-in: the topics one follows and friends' news; its
 * 查看更多 opens the followed topics with topics to follow, and their search box the topic search.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsFocusFragmentTest {

    /**
     * JUnit builds a new test instance per method, so each test starts with its own StandIn and
     * store.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void followedTopicsFriendsNewsAndTopicsToFollow() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        String uid = me.getString("userid");
        // she follows all topics but the three newest, so that suggestions come to the end of the topics
        List<JSONObject> all = store.list("topics");
        // The store needs at least three topics or subList throws; with ten topics, for example,
        // the first seven are followed and three are left to suggest.
        for (JSONObject topic : all.subList(0, all.size() - 3)) {
            store.insert("topic_focus", new JSONObject().put("topic_id", topic.getString("id")).put("userid", uid));
        }
        String lily = store.first("users", "nickname", "莉莉").getString("userid");
        // Rows are inserted for both directions of the friendship.
        store.insert("friends", new JSONObject().put("userid", uid).put("friend_id", lily));
        store.insert("friends", new JSONObject().put("userid", lily).put("friend_id", uid));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gms_tab_focus).performClick();
        // "护肤心得" is one of the followed topics, so its text shows that the focus page has loaded
        // its topics.
        StandIn.waitFor(() -> FeedScreens.texts(main).contains("护肤心得"));
        ListView news = ((ScrollListView) main.findViewById(R.id.gms_focus_lv)).getRefreshableView();
        // This text is one of 莉莉's posts, which reaches the page only through the friendship.
        StandIn.waitFor(() -> FeedScreens.rowShowing(news, "今天和闺蜜吃了火锅，好开心") != null);

        main.findViewById(R.id.gms_focus_view_more_tv).performClick();
        Activity mine = StandIn.next(main);
        assertTrue(mine instanceof MyFocusTopicActivity);
        ListView topics = ((ScrollListView) mine.findViewById(R.id.scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(topics, "护肤心得") != null);
        // topics to follow are suggested under them; one followed, the list refreshed still suggests the
        // ones not followed, though past the end of the topics, and one is followed in turn
        StandIn.waitFor(() -> suggestion(store, uid, topics) != null);
        // With three unfollowed topics, each pass follows one and leaves at least one more: after
        // two passes one remains, so the assertNotNull holds both times.
        for (int i = 0; i < 2; i++) {
            follow(store, uid, suggestion(store, uid, topics));
            refresh(mine, topics);
            assertNotNull(suggestion(store, uid, topics));
        }

        // its search box, back at the top of the list, opens the topic search (whose search path the profiles part serves)
        StandIn.tap(FeedScreens.row(topics, row -> row.findViewById(R.id.mine_area) != null).findViewById(R.id.mine_area));
        Activity search = StandIn.next(mine);
        assertTrue(search instanceof TopicSearchActivity);
        ((android.widget.EditText) search.findViewById(R.id.topic_search_text)).setText("护肤");
        StandIn.tap(search.findViewById(R.id.topic_search_btn));
        ListView found = ((ScrollListView) search.findViewById(R.id.topic_search_list)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(found, "护肤心得") != null);
        assertNotNull(FeedScreens.rowShowing(found, "护肤心得"));
    }

    @Test
    public void friendsNewsPulledAnewToNothingLeavesNoRows() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        String lily = store.first("users", "nickname", "莉莉").getString("userid");
        // insert returns the stored row with its id, which the removal below needs; here only one
        // direction is inserted, and that is enough for the news to show.
        JSONObject friends = store.insert("friends", new JSONObject().put("userid", me.getString("userid")).put("friend_id", lily));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gms_tab_focus).performClick();
        ListView news = ((ScrollListView) main.findViewById(R.id.gms_focus_lv)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(news, "今天和闺蜜吃了火锅，好开心") != null);

        // no longer friends, the news pulled anew is empty and the list keeps none of the old rows
        store.remove("friends", friends.getString("id"));
        // A pull-down starts only from the top, so the list is scrolled there and the test waits
        // until the first visible position is 0.
        news.setSelection(0);
        StandIn.waitFor(() -> news.getFirstVisiblePosition() == 0);
        FeedScreens.pullDown((ScrollListView) main.findViewById(R.id.gms_focus_lv));
        // Once only header and footer views are counted, every data row from the earlier load has
        // been dropped.
        StandIn.waitFor(() -> news.getCount() == news.getHeaderViewsCount() + news.getFooterViewsCount());
        assertEquals(news.getHeaderViewsCount() + news.getFooterViewsCount(), news.getCount());
    }

    /** The row of a topic suggested to follow (the one with a 关注 button) that the user doesn't follow, or null. */
    private static android.view.View suggestion(Store store, String uid, ListView topics) {
        // Matches on title, so a row counts if any topic with that title has no topic_focus row
        // for this user; FeedScreens.row returns the first matching row, or null.
        return FeedScreens.row(topics, row -> row.findViewById(R.id.mine_topic_item_focus_btn) != null
                && row.findViewById(R.id.mine_topic_item_focus_btn).isShown()
                && store.find("topics", "title", title(row)).stream().anyMatch(topic -> store.find("topic_focus",
                        "topic_id", topic.optString("id")).stream().noneMatch(f -> uid.equals(f.optString("userid")))));
    }

    private static String title(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(R.id.mine_topic_item_name_txt)).getText().toString();
    }

    /** Pulls the followed topics down from their top, as a user refreshes them, until the suggestions are kept anew. */
    private static void refresh(Activity mine, ListView topics) throws Exception {
        // The list has to be at its top for the pull-down to start.
        topics.setSelection(0);
        StandIn.waitFor(() -> topics.getFirstVisiblePosition() == 0);
        SharedPerferencesUtils prefs = SharedPerferencesUtils.initPerferencesUtils(mine);
        // The track is cleared first, so its becoming non-empty again shows that the pull-down's
        // refresh has stored fresh suggestions.
        prefs.setGuessYouLikeTopicTrack("");
        FeedScreens.pullDown((ScrollListView) mine.findViewById(R.id.scrollListView));
        StandIn.waitFor(() -> !prefs.getGuessYouLikeTopicTrack().isEmpty());
    }

    /** Taps the suggestion's 关注 and sees the user follow its topic. */
    private static void follow(Store store, String uid, android.view.View suggestion) throws Exception {
        // The follow count before the tap; the new follow is expected at this index.
        int follows = store.find("topic_focus", "userid", uid).size();
        String title = title(suggestion);
        StandIn.tap(StandIn.textView(suggestion, "关注"));
        // The count only has to grow; the assertions below then require exactly one new row.
        StandIn.waitFor(() -> store.find("topic_focus", "userid", uid).size() > follows);
        List<JSONObject> now = store.find("topic_focus", "userid", uid);
        assertEquals(follows + 1, now.size());
        // Relies on find returning rows in insertion order: with seven follows before, the new one
        // is at index 7, and its topic must carry the tapped row's title.
        assertEquals(title, store.get("topics", now.get(follows).getString("topic_id")).getString("title"));
    }
}
