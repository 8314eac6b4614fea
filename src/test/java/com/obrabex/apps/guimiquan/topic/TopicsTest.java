package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.InstanceManager;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Topics against the stand-in: browsing by category, a topic's page, creating, the owner's tools. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private JSONObject me;

    /** Signed in, with the user's models set up as MainActivity does after a sign-in. */
    private void signIn() throws Exception {
        me = standIn.signIn();
        InstanceManager.initLoginInstance(RuntimeEnvironment.getApplication());
    }

    private Store store() {
        return standIn.server().store();
    }

    @Test
    public void classificationShowsTheTopicsOfTheCategoryTapped() throws Exception {
        signIn();
        // as the tools tab's "圈圈" entry (FindLogic) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicClassificationActivity.class);
        intent.putExtra("from", 2);
        final Activity screen = Robolectric.buildActivity(TopicClassificationActivity.class, intent).setup().get();
        final ListView topics = list(screen, R.id.topic_classification_body_topic_svlv);
        StandIn.waitFor(() -> rows(topics).contains("护肤心得"));
        assertTrue(StandIn.texts(screen.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("美妆护肤", "时尚发型", "情感生活", "护肤心得")));

        ListView categories = (ListView) screen.findViewById(R.id.topic_classification_body_classification_lv);
        click(categories, "时尚发型");
        StandIn.waitFor(() -> rows(topics).contains("发型分享"));
        assertTrue(rows(topics).toString(), rows(topics).contains("发型分享"));
        assertFalse(rows(topics).contains("护肤心得"));
    }

    @Test
    public void aTopicShowsItsPostsAndHotPostsAndTakesHeat() throws Exception {
        signIn();
        Activity list = Robolectric.buildActivity(TopicClassificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicClassificationActivity.class)).setup().get();
        final ListView topics = list(list, R.id.topic_classification_body_topic_svlv);
        StandIn.waitFor(() -> rows(topics).contains("护肤心得"));
        click(topics, "护肤心得");
        final Activity detail = StandIn.next(list);
        assertTrue(detail instanceof TopicDetailActivity);
        final ListView posts = list(detail, R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(posts).contains("防晒一定要天天涂"));
        List<String> texts = rows(posts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("护肤心得", "分享护肤的小经验",
                "圈主小美", "夏天用清爽的乳液就好", "阿雅", "防晒一定要天天涂")));
        // newest first
        assertTrue(texts.indexOf("防晒一定要天天涂") < texts.indexOf("夏天用清爽的乳液就好"));

        detail.findViewById(R.id.topic_detail_head_hot_layout).performClick();
        Activity hot = StandIn.next(detail);
        assertTrue(hot instanceof TopicHotActivity);
        final ListView hotPosts = list(hot, R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(hotPosts).contains("夏天用清爽的乳液就好"));
        assertFalse(rows(hotPosts).contains("防晒一定要天天涂"));

        detail.findViewById(R.id.topic_detail_head_heat_txt).performClick();
        StandIn.waitFor(() -> !store().find("topic_heats", "topic_id", "1").isEmpty());
        assertEquals(me.getString("userid"), store().find("topic_heats", "topic_id", "1").get(0).getString("userid"));
        assertEquals(121, store().get("topics", "1").getInt("heats"));
        detail.findViewById(R.id.topic_detail_head_heat_txt).performClick();
        assertEquals("你已加热过该圈子哦，明天再来吧", ShadowToast.getTextOfLatestToast());
    }

    /** The list inside the pull-to-refresh view id, once the screen shows it (fragments come after a load). */
    static ListView list(final Activity screen, final int id) throws Exception {
        StandIn.waitFor(() -> screen.findViewById(id) != null);
        return ((ScrollListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The texts of every row the list's adapter holds, shown or scrolled off. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.addAll(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** The texts of the visible text views under a row (rows off screen are not attached, so not "shown"). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the first row of the list that shows text. */
    static void click(ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                StandIn.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }
}
