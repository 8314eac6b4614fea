/*
 * Checks replies on the post detail screen under Robolectric, reading results both from the
 * StandIn server store and from the views on screen. The single test signs in and opens a seeded
 * post. It then sends, in order, a blank reply, a reply to the post, a reply to a seeded reply,
 * and a reply from that reply's own page, and finally likes the seeded reply. Every outcome is
 * polled with StandIn.waitFor, because the store write and the list refresh arrive after the
 * click. The send helper spaces sends apart and runs the main looper, so each send reaches the
 * app.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.ReplyDetailActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.Store;

/**
 * Replies against the stand-in: an empty reply shows its message, a reply to the post and one to
 * a reply land in the stand-in and on screen, the reply's own page takes another, and a reply is
 * liked.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsDetailReplyTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own StandIn and
     * store; the seeded posts and replies are found by their content.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Types text into the reply bar (under bar) of the page and sends it. */
    private static void send(Activity page, int bar, String text) throws InterruptedException {
        // a send within 3 s of the last one is dropped as a double tap, so the user takes her time
        Thread.sleep(3100);
        // The sleep only moves real time; idleFor also runs four seconds of queued main-looper
        // work and moves Robolectric's clock, so the previous send's delayed tasks are done before
        // typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // bar is the container that holds both the input and the send button, so the helper serves
        // the detail page (R.id.reply_id) and the reply page
        // (R.id.reply_detail_activity_view_container) alike.
        View replyBar = page.findViewById(bar);
        ((TextView) replyBar.findViewById(R.id.gms_detail_reply_content)).setText(text);
        replyBar.findViewById(R.id.gms_detail_reply_send).performClick();
        // Lets the click's queued work run before the caller starts polling.
        FeedScreens.idle();
    }

    private static List<String> texts(Activity page) {
        // Gathers the text of every view under the window's decor view, so a string can be checked
        // anywhere on the page.
        return StandIn.texts(page.getWindow().getDecorView());
    }

    /**
     * Returns the first "replies" row whose content matches exactly, or null, which the waits
     * treat as "not stored yet".
     */
    private static JSONObject reply(Store store, String content) {
        return store.first("replies", "content", content);
    }

    @Test
    public void replyToAPostAndToAReplyAndLikeAReply() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        JSONObject post = store.first("posts", "content", "新买的面霜，晒一下");
        GmsDetailActivity detail = GmsDetailActivityTest.open(post.getString("id"));
        ListView list = ((TouchHideInputListView) detail.findViewById(R.id.listView_id)).getRefreshableView();
        // Waiting for the seeded reply's text makes sure the post's replies have loaded before
        // anything is sent.
        StandIn.waitFor(() -> texts(detail).contains("看起来很好用！"));

        // Two spaces count as empty, so the app shows the tip "评论内容不能为空" instead of posting.
        send(detail, R.id.reply_id, "  ");
        assertEquals("评论内容不能为空", FeedScreens.lastTip());

        send(detail, R.id.reply_id, "我也想买");
        StandIn.waitFor(() -> reply(store, "我也想买") != null);
        StandIn.waitFor(() -> FeedScreens.rowShowing(list, "我也想买") != null);
        JSONObject mine = reply(store, "我也想买");
        assertEquals(post.getString("id"), mine.getString("post_id"));
        assertEquals(me.getString("userid"), mine.getString("userid"));
        // A reply to the post itself stores an empty parent_id rather than leaving the key out;
        // getString would throw if it were absent.
        assertEquals("", mine.getString("parent_id"));

        // a tap on a reply answers it
        View seeded = FeedScreens.rowShowing(list, "看起来很好用！");
        // Tapping the seeded reply's content makes it the target of the next send, which the
        // parent_id check below confirms.
        seeded.findViewById(R.id.gms_detail_content).performClick();
        send(detail, R.id.reply_id, "是的，很滋润");
        StandIn.waitFor(() -> reply(store, "是的，很滋润") != null);
        assertEquals(reply(store, "看起来很好用！").getString("id"), reply(store, "是的，很滋润").getString("parent_id"));
        // rowShowing is called again on each poll because the list may rebuild its rows after the
        // refresh; the nested answers of the seeded row must include the new one.
        StandIn.waitFor(() -> FeedScreens.rowShowing(list, "看起来很好用！") != null
                && StandIn.texts(FeedScreens.rowShowing(list, "看起来很好用！")).toString().contains("是的，很滋润"));

        // the reply's own page, from its answers
        View row = FeedScreens.rowShowing(list, "看起来很好用！");
        ((android.view.ViewGroup) row.findViewById(R.id.gms_detail_second_reply_layout)).getChildAt(0).performClick();
        // StandIn.next returns the activity that detail started, here the page opened from the
        // first nested answer.
        Activity page = StandIn.next(detail);
        assertTrue(page instanceof ReplyDetailActivity);
        assertTrue(texts(page).toString(), texts(page).contains("看起来很好用！"));
        // On the reply page the whole view container serves as the reply bar.
        send(page, R.id.reply_detail_activity_view_container, "谢谢推荐");
        StandIn.waitFor(() -> reply(store, "谢谢推荐") != null);
        // A reply sent from this page is parented to the reply the page shows, not to the post.
        assertEquals(reply(store, "看起来很好用！").getString("id"), reply(store, "谢谢推荐").getString("parent_id"));
        StandIn.waitFor(() -> texts(page).toString().contains("谢谢推荐"));

        // like the seeded reply
        FeedScreens.rowShowing(list, "看起来很好用！").findViewById(R.id.gms_detail_item_like_img).performClick();
        // A like is recorded in "reply_likes" under the reply's id, together with the user who
        // tapped it.
        StandIn.waitFor(() -> store.first("reply_likes", "reply_id", reply(store, "看起来很好用！").optString("id")) != null);
        assertEquals(me.getString("userid"), store.first("reply_likes", "reply_id", reply(store, "看起来很好用！").getString("id")).getString("userid"));
    }
}
