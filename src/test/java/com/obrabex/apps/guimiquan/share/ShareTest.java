/*
 * Opens topic 3 as a signed-in user and shares from it through the share boards, which the app
 * shows as popup windows. Each target leaves a trace the test can read. The WeChat entrance
 * finishes with an error but still exposes the request it built. QQ and Weibo answer cancelled,
 * and the app logs that. The Weibo round trip between the entrance and result screens is replayed
 * by hand. Popups are found as the application's latest popup window, started screens through the
 * topic activity's started-activity queue, and rows by text gathered from freshly built adapter
 * views.
 */
package com.obrabex.apps.guimiquan.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.InstanceManager;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.weibo.WeiboShareEntity;
import com.obrabex.libs.weixin.entity.AbsWeixinShareEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sharing a topic's post and a topic from the topic's page through the share board, to WeChat (the
 * served SDK, which finds no WeChat here), QQ and Weibo (their stand-ins answer cancelled), and the
 * heart-hole page's older share window to Weibo through SinaShareTransparentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The topic page opened before each test. started() reads the screens it starts.
     */
    private Activity topic;

    @Before
    public void openATopic() throws Exception {
        // the app's log (as a development build prints it) tells where a cancelled share ended
        SwitchLogger.setPrintLog(true);
        standIn.signIn();
        // Called after signIn, so the instance is set up for the signed-in user.
        InstanceManager.initLoginInstance(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDetailActivity.start(from, "3");
        // TopicDetailActivity.start only starts an intent on from, and StandIn.next builds the
        // activity that intent names.
        topic = StandIn.next(from);
    }

    @Test
    public void aPostGoesToWeChatQqAndWeibo() throws Exception {
        // The list view exists only once the page has loaded, so the first wait is for the view
        // itself, before its rows.
        StandIn.waitFor(() -> topic.findViewById(R.id.common_item_scrollListView) != null);
        final ListView posts = ((ScrollListView) topic.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> position(posts, "今天和闺蜜吃了火锅，好开心") >= 0);
        int at = position(posts, "今天和闺蜜吃了火锅，好开心");
        // a long press on the post offers 分享
        posts.getOnItemLongClickListener().onItemLongClick(posts, posts.getAdapter().getView(at, null, posts), at,
                posts.getAdapter().getItemId(at));
        // The long press shows a menu dialog, and its 分享 row opens the share board as a popup.
        tapInDialog("分享");
        StandIn.waitFor(() -> board() != null);
        // Board items are matched by their labels, and all five targets must be offered.
        assertTrue(texts(board().getContentView()).containsAll(Arrays.asList("微信好友", "朋友圈", "QQ好友", "新浪", "QQ空间")));
        // The post id is read from the store because the shared link is built from it.
        String post = standIn.server().store().first("posts", "content", "今天和闺蜜吃了火锅，好开心").getString("id");

        tapOnBoard("微信好友");
        // started() consumes the intent the board started, so the next call sees only the next
        // share's screen.
        SendMessageToWX.Req req = weChat(started());
        // A post's share links to the detail page by post id; for a stored id of 12 the URL would
        // end "/detail.html?tid=12".
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/detail.html?tid=" + post));
        assertEquals("今天和闺蜜吃了火锅，好开心", req.message.title);

        tapOnBoard("QQ好友");
        // QQ leaves no started screen to inspect, only this log line.
        StandIn.waitFor(() -> logged("ShareBoard", "分享到QQ好友取消"));
        assertTrue("the QQ stand-in answers cancelled", logged("ShareBoard", "分享到QQ好友取消"));

        tapOnBoard("新浪");
        Intent weibo = started();
        assertEquals(com.obrabex.libs.weibo.LibShareEntranceActivity.class.getName(), weibo.getComponent().getClassName());
        WeiboShareEntity entity = (WeiboShareEntity) weibo.getSerializableExtra("share_entity");
        assertTrue(entity.createMsg().textObject.text.contains("今天和闺蜜吃了火锅，好开心"));
        // setup runs the entrance through resume, where it starts the result screen read on the
        // next line.
        ActivityController<com.obrabex.libs.weibo.LibShareEntranceActivity> entrance =
                Robolectric.buildActivity(com.obrabex.libs.weibo.LibShareEntranceActivity.class, weibo).setup();
        // the entrance hands the share to the result screen, which sends it to the Weibo SDK
        Intent send = shadowOf(entrance.get()).getNextStartedActivity();
        final Activity result = Robolectric.buildActivity(com.obrabex.libs.weibo.LibShareResultActivity.class, send).setup().get();
        StandIn.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        // its stand-in answers cancelled, which goes back to the entrance
        entrance.newIntent(shadowOf(result).getNextStartedActivity());
        assertTrue(entrance.get().isFinishing());
        assertEquals(102, shadowOf(entrance.get()).getResultCode());
    }

    @Test
    public void aTopicGoesToWeChat() throws Exception {
        StandIn.waitFor(() -> StandIn.texts(topic.getWindow().getDecorView()).contains("情感树洞"));
        // The overflow button drops the menu as a popup, so at this point board() returns the
        // menu, not a share board.
        StandIn.tap(topic.findViewById(R.id.topic_detail_overflow_btn));
        // the menu drops down: 分享, 举报, 邀请好友加入, 只看圈主
        ListView menu = list(board().getContentView());
        // list() is needed because the menu's ListView sits somewhere inside the popup's content
        // view.
        int at = position(menu, "分享");
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        // After 分享 the latest popup is the share board, recognised by its grid's id.
        StandIn.waitFor(() -> board().getContentView().findViewById(R.id.share_dialog_listview) != null);

        tapOnBoard("微信好友");
        SendMessageToWX.Req req = weChat(started());
        assertTrue(req.message.title, req.message.title.contains("情感树洞"));
        // A topic share links to topic.html by topic id (3 here), whereas a post share links to
        // detail.html by post id.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/topic.html?id=3"));
    }

    /**
     * Depth-first search. It returns the view itself if it is a ListView, otherwise the first
     * ListView found among its children in child order, or null if there is none. A view that is
     * not a group ends the loop at once.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theHeartHoleShareWindowGoesToWeiboThroughItsTransparentScreen() throws Exception {
        // as the heart-hole article page builds it
        ShareParam param = new ShareParam();
        param.setTitle("树洞里的悄悄话");
        param.setContent("说给闺蜜听");
        param.setTargetUrl(ServerCfg.HOST + "/hearthole_article_detail.html?id=7");
        // The window is given the topic page as its activity, so started() sees what the window
        // starts. Its string arguments are used as they stand.
        SharePopupWindow window = new SharePopupWindow(topic, param, "2", "v190_heart");
        window.setPostType(4, "7");
        window.setHasShareToFriendsItem(true);
        window.showPopWindow();
        GridView grid = (GridView) board().getContentView().findViewById(R.id.gv_show_share);
        // Every item reading 新浪微博 gets clicked, because the loop does not stop at the first match.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).contains("新浪微博")) {
                item.performClick();
            }
        }
        Intent sina = started();
        // The title set on the ShareParam arrives unchanged in the share_params_key extra.
        assertEquals("树洞里的悄悄话", ((ShareParam) sina.getParcelableExtra("share_params_key")).getTitle());
        final Activity screen = Robolectric.buildActivity(SinaShareTransparentActivity.class, sina).setup().get();
        // The transparent screen finishes by itself once the Weibo answer arrives, so its
        // finishing is what the wait looks for.
        StandIn.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertTrue("the Weibo stand-in answers cancelled", logged("SinaShareTransparentActivity", "onCancel"));
    }

    @After
    public void logOff() {
        // Restored so that later tests run with printing off.
        SwitchLogger.setPrintLog(false);
    }

    /**
     * The tag must match exactly, while message need only be a substring of a logged line.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /** The screen the topic page started last, once it has. */
    private Intent started() throws Exception {
        // peek waits without consuming, and get then takes the intent off the queue, so each
        // started screen is returned once.
        StandIn.waitFor(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent intent = shadowOf(topic).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Opens the WeChat share entrance that intent starts; the served WeChat SDK finds no WeChat
     * here, so it finishes with error 103. Returns the request it would have sent.
     */
    private static SendMessageToWX.Req weChat(Intent intent) {
        assertEquals(com.obrabex.libs.weixin.LibShareEntranceActivity.class.getName(), intent.getComponent().getClassName());
        Activity entrance = Robolectric.buildActivity(com.obrabex.libs.weixin.LibShareEntranceActivity.class, intent)
                .setup().get();
        // The entrance finishes inside setup, so its result code and error extra are already set
        // when setup returns.
        assertTrue(entrance.isFinishing());
        assertEquals(101, shadowOf(entrance).getResultCode());
        assertEquals(103, shadowOf(entrance).getResultIntent().getIntExtra("error_code", 0));
        // The request is rebuilt from the entity carried in the intent rather than read from
        // anything sent.
        return ((AbsWeixinShareEntity) intent.getSerializableExtra("share_entity")).getReq(false);
    }

    private static PopupWindow board() {
        // Whichever popup the app showed last: the overflow menu, the share board or the share
        // window, depending on the step.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tapOnBoard(String platform) {
        // Both share boards reached from the topic page keep their items in this grid. The older
        // window uses gv_show_share, so the heart-hole test walks that grid itself.
        GridView grid = (GridView) board().getContentView().findViewById(R.id.share_dialog_listview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item is a fresh view from the adapter that is not attached to the grid.
            // performClick therefore fires only a listener set on the item view itself; the grid's
            // item-click listener plays no part.
            View item = grid.getAdapter().getView(i, null, grid);
            // StandIn.texts is tried first, and the local texts serves as a fallback that also
            // reads detached rows.
            if (StandIn.texts(item).contains(platform) || texts(item).contains(platform)) {
                item.performClick();
                return;
            }
        }
        // No item shows the label, so the platform name is the failure message.
        throw new AssertionError(platform);
    }

    /** Taps the row of the latest dialog's list that reads text. */
    private static void tapInDialog(String text) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gmq_menu_dialog_listview);
        int at = position(list, text);
        assertTrue(text, at >= 0);
        // Goes through the list's item-click listener with a fresh row view, and with both
        // position and id set to at.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    private static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives -1 instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the text views under view, shown or not (rows made for a test are not attached). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // The view's own text comes first, then its children's in child order, depth-first.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
