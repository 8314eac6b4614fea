/*
 * Seeds two topics into the StandIn rule's Store so that they have more posts than any seeded
 * topic, then opens PostRankingActivity through Robolectric and waits for the newest seeded post
 * to show. Section order and size are read from the SectionedBaseAdapter that sits inside the
 * list's HeaderViewListAdapter. Rows are then clicked to see which activity each one starts. All
 * seeding comes before the activity is built, so its first load already sees the new topics and
 * posts.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview.PinnedHeaderListView;
import com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview.SectionedBaseAdapter;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollPinnedHeaderListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

/**
 * The post ranking (Find → 评论排行) against the stand-in: the topics with the most posts first,
 * each over its newest posts; a post opens its detail and a topic's header its topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PostRankingActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void topicsWithTheMostPostsComeFirstOverTheirPosts() throws Exception {
        standIn.signIn();
        // two topics with more posts than any other: 短发的日常 (most + 2, its newest three below) before 美甲日记
        Store store = standIn.server().store();
        // most ends as the largest post count of any seeded topic. Example: if the busiest seeded
        // topic has 5 posts, 美甲日记 gets 6, and 短发的日常 gets 4 here plus 3 below, 7 in all, so 短发的日常
        // ranks first.
        int most = 0;
        for (JSONObject topic : store.list("topics")) {
            most = Math.max(most, store.find("posts", "topic_id", topic.getString("id")).size());
        }
        JSONObject nails = addTopic(store, "美甲日记", most + 1);
        JSONObject hair = addTopic(store, "短发的日常", most - 1);
        // These three are inserted last and in this order, so 烫了卷发 is the newest, and the index
        // check below expects it above 新剪的短发.
        for (String content : new String[] {"染了颜色", "新剪的短发", "烫了卷发"}) {
            store.insert("posts", new JSONObject().put("topic_id", hair.getString("id"))
                    .put("userid", "").put("type", 2).put("content", content));
        }

        PostRankingActivity ranking = Robolectric.buildActivity(PostRankingActivity.class).setup().get();
        PinnedHeaderListView list = ((ScrollPinnedHeaderListView) ranking.findViewById(R.id.listview)).getRefreshableView();
        // The list fills asynchronously, so the test waits for the last post inserted rather than
        // for any text.
        StandIn.waitFor(() -> StandIn.texts(list).contains("烫了卷发"));
        List<String> texts = StandIn.texts(list);
        assertTrue(texts.toString(), texts.indexOf("烫了卷发") < texts.indexOf("新剪的短发"));
        // The list has header views, so getAdapter returns the HeaderViewListAdapter wrapper, and
        // the per-section counts are only on the wrapped adapter.
        SectionedBaseAdapter sections = (SectionedBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Both sections hold three post rows, not every post of their topic.
        assertEquals(3, sections.getCountForSection(0));
        assertEquals("短发的日常", title(sections.getSectionHeaderView(0, null, list)));
        assertEquals(3, sections.getCountForSection(1));
        assertEquals(nails.getString("title"), title(sections.getSectionHeaderView(1, null, list)));

        // rows after the list's own headers: the first topic, then its three posts
        int first = list.getHeaderViewsCount();
        // Position first is the first section's header row and first + 1 is the first post under
        // it. Each getNextStartedActivity call takes one intent, so the post click is read before
        // the header click.
        list.performItemClick(null, first + 1, 0);
        Intent post = shadowOf(ranking).getNextStartedActivity();
        assertEquals(GmsDetailActivity.class.getName(), post.getComponent().getClassName());
        list.performItemClick(null, first, 0);
        Intent topic = shadowOf(ranking).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The topic screen gets the top-ranked topic's Store id under "topicId".
        assertEquals(hair.getString("id"), topic.getStringExtra("topicId"));
    }

    /**
     * Inserts a topic whose title also serves as its content, then the given number of posts with
     * contents "title 0", "title 1" and so on, using the same userid and type as the hair posts.
     * It returns the inserted topic, whose "id" is read by the caller.
     */
    private static JSONObject addTopic(Store store, String title, int posts) throws Exception {
        JSONObject topic = store.insert("topics", new JSONObject().put("title", title).put("content", title));
        for (int i = 0; i < posts; i++) {
            store.insert("posts", new JSONObject().put("topic_id", topic.getString("id")).put("userid", "")
                    .put("type", 2).put("content", title + " " + i));
        }
        return topic;
    }

    /**
     * Reads the title TextView of a header built by getSectionHeaderView with no view to recycle.
     */
    private static String title(View sectionHeader) {
        return ((TextView) sectionHeader.findViewById(R.id.title)).getText().toString();
    }
}
