/*
 * Drives the heart-hole screens through Robolectric against the StandIn rule's server, checking
 * both what the screens show and which records land in that server's Store. Each test signs in
 * through GmsDetailActivityTest.signIn and then reaches a detail page in one of three ways: a row
 * click in HeartActivity's list, ActivityJump, or building HeartDetailActivity directly with the
 * seeded reply's article id. Server answers arrive asynchronously, so every check on the screen or
 * the Store goes through StandIn.waitFor. Several of those waits are followed by an assertion of
 * the same condition, so a failure names it. Rows are found by their shown text through
 * FeedScreens.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.find.HeartActivity;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivityTest;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.weixin.LibShareEntranceActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Store;

/**
 * The heart hole against the stand-in: its list, an article's detail with its anonymous replies,
 * replying (anonymously too), liking a reply and collecting; and the older detail page that links
 * open, with its replies.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartHoleTest {

    /**
     * JUnit creates a fresh instance of the class for each test method, so each test gets a new
     * StandIn. Its server's Store is where the asserts look for what the app wrote.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listDetailReplyLikeAndCollect() throws Exception {
        // The returned user JSON supplies the userid that the stored reply, like and collect must
        // carry.
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        // A plain Activity serves only as the source context for the Intent that launches
        // HeartActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HeartActivity list = Robolectric.buildActivity(HeartActivity.class, new Intent(from, HeartActivity.class)).setup().get();
        ListView articles = ((ScrollListView) list.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
        // The list fills only after the server answers, so the row is waited for before it is
        // fetched again and clicked.
        StandIn.waitFor(() -> FeedScreens.rowShowing(articles, "和闺蜜吵架以后") != null);
        android.view.View row = FeedScreens.rowShowing(articles, "和闺蜜吵架以后");
        // getPositionForView maps the visible row to its adapter position, so the item-click
        // listener opens that article. StandIn.next then returns the activity the click started.
        articles.performItemClick(row, articles.getPositionForView(row), 0);
        Activity detail = StandIn.next(list);
        assertTrue(detail instanceof HeartDetailActivity);
        ListView replies = ((ScrollListView) detail.findViewById(R.id.heart_reply_list_view)).getRefreshableView();
        // The body text arrives asynchronously. Once its first paragraph shows, the title and the
        // later paragraph are checked together.
        StandIn.waitFor(() -> FeedScreens.texts(detail).contains("那天我们因为一件小事吵得很凶。"));
        assertTrue(FeedScreens.texts(detail).containsAll(java.util.Arrays.asList("和闺蜜吵架以后", "那天我们因为一件小事吵得很凶。", "第二天她先发来了消息。")));
        // the replies are in the list on opening, before any scrolling
        StandIn.waitFor(() -> FeedScreens.rows(replies).toString().contains("我也有过这样的经历"));
        // The list's header row holds a label and the reply count, 1 for the single seeded reply.
        // The dump of all rows is the failure message.
        assertTrue(FeedScreens.rows(replies).toString(), FeedScreens.rows(replies).contains(java.util.Arrays.asList("最新评论 ", "1")));
        StandIn.waitFor(() -> FeedScreens.rowShowing(replies, "我也有过这样的经历") != null);
        // The seeded reply is shown under the anonymous label rather than a nickname.
        assertTrue(StandIn.texts(FeedScreens.rowShowing(replies, "我也有过这样的经历")).contains("匿名"));

        // The reply button opens a dialog, and ShadowDialog.getLatestDialog fetches it so its text
        // field and send button can be driven.
        detail.findViewById(R.id.heart_detail_reply_btn).performClick();
        android.app.Dialog reply = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.detail_reply_et)).setText("抱抱你");
        reply.findViewById(R.id.detail_reply_send).performClick();
        // The Store is polled for the new reply's content, and then the reply is checked to belong
        // to the signed-in user.
        StandIn.waitFor(() -> store.first("hearthole_replies", "content", "抱抱你") != null);
        assertEquals(me.getString("userid"), store.first("hearthole_replies", "content", "抱抱你").getString("userid"));
        StandIn.waitFor(() -> FeedScreens.rowShowing(replies, "抱抱你") != null);
        // Sent with the anonymous box untouched, the new reply shows the just-now time label and
        // no anonymous label.
        assertTrue(StandIn.texts(FeedScreens.rowShowing(replies, "抱抱你")).contains("刚刚"));
        assertTrue(!StandIn.texts(FeedScreens.rowShowing(replies, "抱抱你")).contains("匿名"));

        // The seeded reply's record gives both the id the like must reference and the article_id
        // used for collecting.
        JSONObject seeded = store.first("hearthole_replies", "content", "我也有过这样的经历");
        // The like control on that row must write a hearthole_reply_likes record keyed by the
        // reply id and owned by the signed-in user.
        FeedScreens.rowShowing(replies, "我也有过这样的经历").findViewById(R.id.tv_ding).performClick();
        StandIn.waitFor(() -> store.first("hearthole_reply_likes", "reply_id", seeded.getString("id")) != null);
        assertEquals(me.getString("userid"), store.first("hearthole_reply_likes", "reply_id", seeded.getString("id")).getString("userid"));

        String article = seeded.getString("article_id");
        // The first click on the collect control adds a hearthole_collects record for the article
        // and shows the success tip.
        detail.findViewById(R.id.heart_detail_collect_layout).performClick();
        StandIn.waitFor(() -> store.first("hearthole_collects", "article_id", article) != null);
        assertEquals(me.getString("userid"), store.first("hearthole_collects", "article_id", article).getString("userid"));
        StandIn.waitFor(() -> "收藏成功".equals(FeedScreens.lastTip()));
        assertEquals("收藏成功", FeedScreens.lastTip());
        // A second click on the same control removes the record, so the Store lookup turns null.
        detail.findViewById(R.id.heart_detail_collect_layout).performClick();
        StandIn.waitFor(() -> store.first("hearthole_collects", "article_id", article) == null);
        assertNull(store.first("hearthole_collects", "article_id", article));
    }

    @Test
    public void aLinkedArticleTakesAnAnonymousReplyDeletesItAndReportsOne() throws Exception {
        // This test reaches the older GmsHeartHoleDetailActivity page through ActivityJump with
        // the seeded article id, instead of through the list.
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        FeedScreens.settingsLoaded();
        JSONObject seeded = store.first("hearthole_replies", "content", "我也有过这样的经历");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJump.startHeartHoleDetailActivity(from, seeded.getString("article_id"));
        Activity detail = StandIn.next(from);
        assertTrue(detail instanceof GmsHeartHoleDetailActivity);
        // This page's reply list has a different view id from the one in HeartDetailActivity.
        ListView replies = ((ScrollListView) detail.findViewById(R.id.scroll_listview)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(replies, "我也有过这样的经历") != null);
        // The comment count label reads 评论(1) for the single seeded reply.
        assertTrue(FeedScreens.texts(detail).containsAll(java.util.Arrays.asList("和闺蜜吵架以后", "第二天她先发来了消息。", "评论(1)")));

        // Tapping the anonymous checkbox before sending makes the stored reply carry anonymous =
        // 1, and its row then shows the anonymous label.
        detail.findViewById(R.id.hearthole_detail_reply_btn).performClick();
        android.app.Dialog reply = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) reply.findViewById(R.id.replyAnonymCheck)).performClick();
        ((TextView) reply.findViewById(R.id.detail_reply_et)).setText("悄悄说一句");
        reply.findViewById(R.id.detail_reply_send).performClick();
        StandIn.waitFor(() -> store.first("hearthole_replies", "content", "悄悄说一句") != null);
        JSONObject mine = store.first("hearthole_replies", "content", "悄悄说一句");
        assertEquals(1, mine.getInt("anonymous"));
        StandIn.waitFor(() -> FeedScreens.rowShowing(replies, "悄悄说一句") != null);
        assertTrue(StandIn.texts(FeedScreens.rowShowing(replies, "悄悄说一句")).contains("匿名"));

        // Long-pressing one's own reply offers delete. After confirming, the record stays in the
        // Store marked deleted = 1, and the row leaves the list.
        longPress(replies, "悄悄说一句");
        FeedScreens.chooseDialogItem("删除");
        FeedScreens.confirm();
        // optInt returns 0 while the field is still absent, so the poll does not throw before the
        // deletion arrives.
        StandIn.waitFor(() -> store.get("hearthole_replies", mine.getString("id")).optInt("deleted") == 1);
        assertEquals(1, store.get("hearthole_replies", mine.getString("id")).getInt("deleted"));
        StandIn.waitFor(() -> FeedScreens.rowShowing(replies, "悄悄说一句") == null);

        // Reporting the seeded reply takes two dialog choices, the action and then the reason. It
        // writes a reports record whose target is the reply id and whose kind is hearthole_post.
        longPress(replies, "我也有过这样的经历");
        FeedScreens.chooseDialogItem("举报");
        FeedScreens.chooseDialogItem("广告");
        StandIn.waitFor(() -> store.first("reports", "target", seeded.getString("id")) != null);
        assertEquals("hearthole_post", store.first("reports", "target", seeded.getString("id")).getString("kind"));
        StandIn.waitFor(() -> "举报成功".equals(FeedScreens.lastTip()));
        assertEquals("举报成功", FeedScreens.lastTip());
    }

    @Test
    public void theCaptureButtonTappedBeforeTheArticleHasComeDoesNothing() throws Exception {
        // The activity is only created, not started, when the capture button is clicked, so no
        // article has loaded yet. The test passes if the click throws nothing and the page still
        // shows its article afterwards.
        GmsDetailActivityTest.signIn(standIn);
        JSONObject seeded = standIn.server().store().first("hearthole_replies", "content", "我也有过这样的经历");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartDetailActivity.class).putExtra("intent_key_id", seeded.getString("article_id"));
        org.robolectric.android.controller.ActivityController<HeartDetailActivity> opening = Robolectric.buildActivity(HeartDetailActivity.class, intent).create();
        opening.get().findViewById(R.id.heart_detail_capture).performClick();
        // Start, resume and visible finish the lifecycle that create began, and with it the page
        // fetches and shows the article.
        HeartDetailActivity detail = opening.start().resume().visible().get();
        StandIn.waitFor(() -> FeedScreens.texts(detail).contains("那天我们因为一件小事吵得很凶。"));
        assertTrue(FeedScreens.texts(detail).contains("和闺蜜吵架以后"));
    }

    @Test
    public void theCapturedPictureGoesToAWeChatFriendFromTheFriendButton() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        JSONObject seeded = standIn.server().store().first("hearthole_replies", "content", "我也有过这样的经历");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartDetailActivity.class).putExtra("intent_key_id", seeded.getString("article_id"));
        // Here setup runs the full lifecycle, and the article text is awaited before capturing so
        // the capture has content.
        HeartDetailActivity detail = Robolectric.buildActivity(HeartDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> FeedScreens.texts(detail).contains("那天我们因为一件小事吵得很凶。"));
        detail.findViewById(R.id.heart_detail_capture).performClick();
        FeedScreens.idle();
        // 微信 (a chat with a friend) is sent as a chat share, which opens the WeChat entrance
        ShadowDialog.getLatestDialog().findViewById(R.id.heart_capture_dialog_share_friend).performClick();
        // The share launch happens asynchronously. The queue of started activities is peeked until
        // an intent appears, and the intent is then taken with getNextStartedActivity.
        StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent weChat = shadowOf(detail).getNextStartedActivity();
        assertEquals(LibShareEntranceActivity.class.getName(), weChat.getComponent().getClassName());
        // The default passed here is true, so this passes only if the intent carries share_lite
        // set to false.
        assertFalse(weChat.getBooleanExtra("share_lite", true));
    }

    /** A long press on the row that shows text. */
    private static void longPress(ListView list, String text) {
        // The row must already be showing. Its adapter position, together with the adapter's item
        // id, is what the long-click listener expects.
        android.view.View row = FeedScreens.rowShowing(list, text);
        int position = list.getPositionForView(row);
        // The listener is called directly rather than through a touch event, so it must already be
        // set on the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Idling afterwards lets the dialog the listener opens appear before the caller picks an
        // item from it.
        FeedScreens.idle();
    }
}
