package com.obrabex.apps.guimiquan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.InstanceManager;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTFragment;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.ChatPeer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/**
 * The notice screens, opened by the links the app follows (LinkFactory, as a system message's or a
 * push's link does), against what the stand-in holds for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * The rule supplies the stub server and the sign-in; setUp reads store, me and yun from it
     * once the rule has been applied.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private Store store;
    private String me;
    /**
     * Id of the seeded user whose phone is 13800000022, looked up by phone so no test depends on
     * how the Store numbers its ids.
     */
    private String yun;
    /**
     * Replaced by each signInAs call, so the helpers always launch from the latest signed-in
     * user's main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        store = standIn.server().store();
        me = standIn.signIn().getString("userid");
        // store.first gives the first users row with that phone; if the seed has none, getString
        // on the null result throws here.
        yun = store.first("users", "phone", "13800000022").getString("userid");
        // setup() takes the activity through create, start and resume, so the message tab's
        // fragments exist before any test clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Activity open(String link) {
        // The link starts its screen from main, and StandIn.next(main) takes the activity it
        // started, so nothing else may be started in between.
        LinkFactory.execute(main, link);
        return StandIn.next(main);
    }

    /** The talk that the message tab's first row opens. */
    private Activity firstTalk() {
        // Picks the MPTFragment among main's fragments and casts its root view to ListView;
        // findFirst().get() throws if the tab has not been created.
        ListView talks = (ListView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MPTFragment).findFirst().get().getView();
        // Position getHeaderViewsCount() is the first data row: with one header view the click
        // goes to position 1. The click carries a null view and id 0.
        talks.performItemClick(null, talks.getHeaderViewsCount(), 0);
        return StandIn.next(main);
    }

    private static List<String> texts(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }

    /** The data rows of a pulled list, once there are count of them. */
    private static View row(ScrollListView scroll, int count, int index) throws Exception {
        // getRefreshableView is the inner ListView, whose adapter positions include header and
        // footer rows.
        ListView list = scroll.getRefreshableView();
        // Waits for an exact data-row count: 1 header, 2 notices and 1 footer give 4 - 1 - 1 = 2.
        // Tests pass the full expected count, so an index is never read from a half-filled list.
        StandIn.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        ListAdapter adapter = list.getAdapter();
        // getView is called with no view to reuse; data index 0 sits at position
        // getHeaderViewsCount().
        return adapter.getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The data row of a pulled list whose view id shows text, once there is one. */
    private static View row(ScrollListView scroll, int id, String text) throws Exception {
        ListView list = scroll.getRefreshableView();
        // A one-slot array lets the lambda hand the matching row back, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        StandIn.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            // Scans data rows only, from the first position after the headers to the last before
            // the footers. The adapter null check sits in the loop condition, so the poll keeps
            // returning false until the adapter is set.
            for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
                found[0] = adapter.getView(i, null, list);
                if (text.equals(text(found[0], id))) {
                    return true;
                }
            }
            return false;
        });
        // If the wait ends without a match, found[0] holds the last row scanned, or null if none
        // was.
        return found[0];
    }

    /** The row of the friends list that shows name (its foot row left out), or null. */
    private static View friendRow(ListView list, String name) {
        // Unlike row, this scans every adapter position; the foot row has no name view, so
        // findViewById gives null and the row is skipped rather than matched.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = row.findViewById(R.id.choose_address_book_item_choose_user_id);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // The view found under id is cast to TextView, so id must name a TextView inside that row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Clicks OK on the newest dialog Robolectric has recorded, so it must follow the tap that
        // opens a confirm dialog; with no dialog ever shown, dialog is null and this throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.b_dialog_ok).performClick();
    }

    /** Signs in the stand-in's user of that phone, her models and main screen set up anew, as at a sign-in. */
    private void signInAs(String phone) throws Exception {
        // The sign-in comes first, so the global instances rebuilt next and the new MainActivity
        // belong to the user just signed in.
        standIn.signIn(phone);
        InstanceManager.destroyGlobalInstance();
        InstanceManager.initLoginInstance(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** 小芸 replies on my post's page, then I am signed in again. */
    private void yunReplies(JSONObject post, String reply) throws Exception {
        // Switches to yun, sends the reply from the post's detail page, then switches back to me.
        signInAs("13800000022");
        GmsDetailActivity.start(main, post.getString("id"));
        Activity detail = StandIn.next(main);
        // The post's content on screen shows the detail has loaded before its reply bar is used.
        StandIn.waitFor(() -> texts(detail).contains(post.getString("content")));
        View bar = detail.findViewById(R.id.reply_id);
        ((TextView) bar.findViewById(R.id.gms_detail_reply_content)).setText(reply);
        bar.findViewById(R.id.gms_detail_reply_send).performClick();
        // Waiting for the replies row means the notice exists before the caller opens the list;
        // only then is it safe to switch back.
        StandIn.waitFor(() -> store.first("replies", "content", reply) != null);
        signInAs(StandIn.PHONE);
    }

    @Test
    public void repliesToMyPostsAreListed() throws Exception {
        // A type 2 post owned by me, so a reply from yun gives me a notice.
        JSONObject post = store.insert("posts", new JSONObject().put("userid", me).put("type", 2).put("content", "周末去哪儿玩"));
        yunReplies(post, "写得真好，收藏了");
        Activity replies = open("gmq://message_list");
        // The row is found by its author-and-reply label rather than by index.
        View row = row(replies.findViewById(R.id.message_reply_list_lv), R.id.msg_answerUserText, "小芸: 写得真好，收藏了");
        assertEquals("回复你的帖子: 周末去哪儿玩", text(row, R.id.msg_answerText));
        // Opening the list marks the notice read in the Store; this test creates only one notice
        // to me, so index 0 is that one.
        assertTrue(store.find("notices", "to_userid", me).get(0).optBoolean("read"));
        row.findViewById(R.id.msg_answerButtun).performClick();
        Activity opened = StandIn.next(replies);
        assertTrue(opened instanceof GmsDetailActivity);
        // The answer button opens the detail with the post's id under the "postId" extra.
        assertEquals(post.getString("id"), opened.getIntent().getStringExtra("postId"));
    }

    @Test
    public void aReplyNoticeOpensThePostWhereItIsLiked() throws Exception {
        JSONObject post = store.insert("posts", new JSONObject().put("userid", me).put("type", 2).put("content", "周末去哪儿玩"));
        yunReplies(post, "去爬山吧");
        Activity replies = open("gmq://message_list");
        ScrollListView scroll = replies.findViewById(R.id.message_reply_list_lv);
        View row = row(scroll, R.id.msg_answerUserText, "小芸: 去爬山吧");
        // a tap on the notice itself (not its answer button) opens the post without the keyboard
        scroll.getRefreshableView().performItemClick(row, 0, 0);
        Activity detail = StandIn.next(replies);
        StandIn.waitFor(() -> texts(detail).contains("周末去哪儿玩"));
        detail.findViewById(R.id.like_img).performClick();
        StandIn.waitFor(() -> store.first("post_likes", "post_id", post.getString("id")) != null);
        // The like written from that detail page belongs to me.
        assertEquals(me, store.first("post_likes", "post_id", post.getString("id")).getString("userid"));
    }

    @Test
    public void postsIRepliedToShowWhoElseReplied() throws Exception {
        // Times are in seconds: the post is 600 s (ten minutes) old, each reply 60 s old, so both
        // replies come after the post.
        long now = System.currentTimeMillis() / 1000;
        JSONObject post = store.insert("posts", new JSONObject().put("userid", yun).put("type", 2)
                .put("content", "周末去哪儿喝下午茶").put("create_time", now - 600));
        // One reply by me and one by yun on yun's post, so the post appears in my replied-to list;
        // with these two reply rows the count shown is 1.
        for (String by : new String[] {me, yun}) {
            store.insert("replies", new JSONObject().put("post_id", post.getString("id")).put("userid", by)
                    .put("content", "我知道一家").put("parent_id", "").put("reply_to", "").put("create_time", now - 60));
        }
        Activity replies = open("gmq://reply_active");
        View row = row(replies.findViewById(R.id.ra_scroll_list_view), R.id.content_txt, "原帖: 周末去哪儿喝下午茶");
        assertEquals("小芸", text(row, R.id.user_name_txt));
        assertEquals("1人回复", text(row, R.id.reply_num_txt));
    }

    @Test
    public void newFansAreListed() throws Exception {
        // A follows row from yun to me makes yun my fan.
        store.insert("follows", new JSONObject().put("userid", yun).put("follow_uid", me));
        Activity fans = open("gmq://fans_new_list");
        View fan = row(fans.findViewById(R.id.fans_new_listview), R.id.mine_fans_tv_name, "小芸");
        assertEquals("关注了我", text(fan, R.id.mine_fans_tv_remarks));
        // The name must appear exactly once on the screen, so the fan is not listed twice; on
        // failure the message shows every text on screen.
        assertEquals(texts(fans).toString(), 1, Collections.frequency(texts(fans), "小芸"));
    }

    @Test
    public void friendRequestIsAgreedAndAnotherRefused() throws Exception {
        // mei is looked up by phone 13800000021.
        String mei = store.first("users", "phone", "13800000021").getString("userid");
        JSONObject fromYun = store.insert("friend_requests", new JSONObject().put("to_userid", me).put("userid", yun)
                .put("msg", "我是小芸").put("status", 0));
        JSONObject fromMei = store.insert("friend_requests", new JSONObject().put("to_userid", me).put("userid", mei)
                .put("msg", "我是阿梅").put("status", 0));
        Activity requests = open("gmq://friend_request");
        ScrollListView scroll = requests.findViewById(R.id.mfr_activity_list);
        // Both requests are pending (status 0); the list shows the later-inserted one first, mei
        // at index 0 and yun at 1.
        View first = row(scroll, 2, 0);
        assertEquals("阿梅", text(first, R.id.name));
        assertEquals("我是阿梅", text(first, R.id.msg));

        // Accepting yun's request, once confirmed, sets its status to 1 and adds a friends row
        // from me to yun.
        row(scroll, 2, 1).findViewById(R.id.accept).performClick();
        confirm();
        StandIn.waitFor(() -> store.get("friend_requests", fromYun.getString("id")).optInt("status") == 1);
        assertEquals(1, store.get("friend_requests", fromYun.getString("id")).optInt("status"));
        assertEquals(yun, store.first("friends", "userid", me).getString("friend_id"));

        // The list still holds 2 rows after the accept, so the accepted request stays listed;
        // ignoring mei's request deletes its row and adds no friends row for her.
        row(scroll, 2, 0).findViewById(R.id.ignore).performClick();
        confirm();
        StandIn.waitFor(() -> store.get("friend_requests", fromMei.getString("id")) == null);
        assertEquals(null, store.get("friend_requests", fromMei.getString("id")));
        assertTrue(store.find("friends", "friend_id", mei).isEmpty());
    }

    @Test
    public void anAcceptedRequestStartsHerTalkWithTheTip() throws Exception {
        store.insert("friend_requests", new JSONObject().put("to_userid", me).put("userid", yun)
                .put("msg", "我是小芸").put("status", 0));
        Activity requests = open("gmq://friend_request");
        // The accept is confirmed without waiting on the Store; the message tab is polled for
        // yun's name instead.
        row(requests.findViewById(R.id.mfr_activity_list), 1, 0).findViewById(R.id.accept).performClick();
        confirm();

        // her row in the message tab opens the talk, which starts with the tip
        main.findViewById(R.id.main_tab_msg).performClick();
        StandIn.waitFor(() -> texts(main).contains("小芸"));
        assertTrue(texts(main).toString(), texts(main).contains("小芸"));
        Activity talk = firstTalk();
        // The talk opened from her row must show the added-friend tip.
        StandIn.waitFor(() -> texts(talk).contains("你已添加了【小芸】现在可以开始聊天了"));
        assertTrue(texts(talk).toString(), texts(talk).contains("你已添加了【小芸】现在可以开始聊天了"));
    }

    @Test
    public void topicNoticesAndATransferAccepted() throws Exception {
        // The first listed topic is the one whose transfer is accepted.
        String topic = store.list("topics").get(0).getString("id");
        // Three notices: a type 1 plain notice, a pending type 7 transfer (status 0) of the real
        // topic, and a type 7 transfer with status 2 of topic id "gone", which has no topics row.
        store.insert("topic_notices", new JSONObject().put("to_userid", me).put("type", 1).put("topic_id", topic)
                .put("content", "你的圈子有了新成员"));
        JSONObject transfer = store.insert("topic_notices", new JSONObject().put("to_userid", me).put("type", 7)
                .put("topic_id", topic).put("ext_type", 1).put("status", 0).put("from_userid", yun));
        store.insert("topic_notices", new JSONObject().put("to_userid", me).put("type", 7).put("topic_id", "gone")
                .put("ext_type", 1).put("status", 2).put("from_userid", yun));
        Activity notices = open("gmq://topic_notice");
        ScrollListView scroll = notices.findViewById(R.id.topic_msg_list);
        // The list shows them in reverse insert order: the "gone" transfer at 0, the pending one
        // at 1, the plain notice at 2.
        View deleted = row(scroll, 3, 0);
        assertEquals("该圈子已被删除...", text(deleted, R.id.message_transfer_topic_content));
        // The accept button is hidden on the deleted topic's row.
        assertEquals(View.GONE, deleted.findViewById(R.id.message_transfer_topic_accept_btn).getVisibility());
        View pending = row(scroll, 3, 1);
        assertEquals("小芸：转让圈子", text(pending, R.id.message_transfer_topic_name));
        assertEquals("【" + store.get("topics", topic).getString("title") + "】",
                text(pending, R.id.message_transfer_topic_content));
        assertEquals("你的圈子有了新成员", text(row(scroll, 3, 2), R.id.message_topic_content));

        pending.findViewById(R.id.message_transfer_topic_accept_btn).performClick();
        // Confirms only when a dialog is on record, so the test passes whether or not accepting
        // asks first.
        if (ShadowDialog.getLatestDialog() != null) {
            confirm();
        }
        // Accepting moves the topic to me and sets the transfer notice's status to 1.
        StandIn.waitFor(() -> me.equals(store.get("topics", topic).optString("userid")));
        assertEquals(1, store.get("topic_notices", transfer.getString("id")).optInt("status"));
        assertEquals(me, store.get("topics", topic).optString("userid"));
    }

    @Test
    public void anInviteIsSentBeforeTheFriendsAreKeptOnThePhone() throws Exception {
        String group = store.first("groups", "name", "周末爬山群").getString("id");
        // Friendship is inserted in both directions.
        store.insert("friends", new JSONObject().put("userid", yun).put("friend_id", me));
        store.insert("friends", new JSONObject().put("userid", me).put("friend_id", yun));
        // 小芸 invites at once: no friends kept yet, the list comes from the network
        signInAs("13800000022");
        // The list passed holds yun's own id.
        ActivityJump.startAddFriendsActivity(main, group, "周末爬山群", "", true, new ArrayList<String>(Collections.singletonList(yun)));
        Activity friends = StandIn.next(main);
        ListView list = friends.findViewById(R.id.invite_friends_view);
        // Waits for my row in her friends list, by the name it shows.
        StandIn.waitFor(() -> friendRow(list, "小雨") != null);
        friendRow(list, "小雨").findViewById(R.id.choose_address_ok).performClick();
        // Success is judged only by the latest toast's text.
        StandIn.tap(friends.findViewById(R.id.invite_friends_submit_btn));
        StandIn.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupInviteIsAccepted() throws Exception {
        String group = store.first("groups", "name", "周末爬山群").getString("id");
        store.insert("friends", new JSONObject().put("userid", yun).put("friend_id", me));
        store.insert("friends", new JSONObject().put("userid", me).put("friend_id", yun));
        // 小芸, the group's master, ticks me among her friends and invites me
        signInAs("13800000022");
        // her friends as the main screen syncs them 2 s after it opens, before she goes on to invite them
        MineFriendModel.instance().syncFromNet(true);
        // Waits until the model counts me as her friend before the invite screen opens.
        StandIn.waitFor(() -> MineFriendModel.instance().isFriend(me));
        ActivityJump.startAddFriendsActivity(main, group, "周末爬山群", "", true, new ArrayList<String>(Collections.singletonList(yun)));
        Activity friends = StandIn.next(main);
        ListView list = friends.findViewById(R.id.invite_friends_view);
        StandIn.waitFor(() -> friendRow(list, "小雨") != null);
        friendRow(list, "小雨").findViewById(R.id.choose_address_ok).performClick();
        StandIn.tap(friends.findViewById(R.id.invite_friends_submit_btn));
        StandIn.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));

        // Back as me; an extra type 8 notice is inserted, so the list has 2 rows: that notice at
        // 0, shown as a dismissal, and the invite at 1.
        signInAs(StandIn.PHONE);
        store.insert("group_notices", new JSONObject().put("to_userid", me).put("from_userid", yun).put("type", 8)
                .put("group_id", group));
        Activity notices = open("gmq://group_notice");
        ScrollListView scroll = notices.findViewById(R.id.group_message_listview);
        assertEquals("解散了群：", text(row(scroll, 2, 0), R.id.message_groupNews_infoLayout_typeTxt));
        View invite = row(scroll, 2, 1);
        assertEquals("邀请你加入群：", text(invite, R.id.message_groupNews_infoLayout_typeTxt));
        assertEquals("周末爬山群", text(invite, R.id.message_groupNews_infoLayout_groupNameTxt));
        // The accepted label is hidden before the invite is accepted.
        assertEquals(View.GONE, invite.findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt).getVisibility());

        invite.findViewById(R.id.message_groupNews_item_inviteLayout_acceptTxt).performClick();
        // The row is fetched again on each poll, so the check reads the adapter's current state
        // rather than the view taken before the click.
        StandIn.waitFor(() -> row(scroll, 2, 1).findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt)
                .getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(scroll, 2, 1).findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt).getVisibility());
        // Accepting adds me to the group in the Store; the first membership found for me must be
        // this group.
        assertTrue(store.find("group_members", "userid", me).get(0).optString("group_id").equals(group));

        // the joined group's talk: a member says something; its row in the message tab, named, opens it
        new ChatPeer(standIn, "13800000022").sayToGroup(group, "明早七点山脚集合");
        main.findViewById(R.id.main_tab_msg).performClick();
        StandIn.waitFor(() -> texts(main).contains("明早七点山脚集合"));
        assertTrue(texts(main).toString(), texts(main).contains("周末爬山群"));
        Activity talk = firstTalk();
        StandIn.waitFor(() -> texts(talk).contains("明早七点山脚集合"));
        // The talk must still be open, not finishing, and show the message.
        assertTrue(!talk.isFinishing() && texts(talk).contains("明早七点山脚集合"));
    }

    @Test
    public void aFailedPullOfGroupNoticesEndsItsRefresh() throws Exception {
        store.insert("group_notices", new JSONObject().put("to_userid", me).put("from_userid", yun).put("type", 8)
                .put("group_id", store.first("groups", "name", "周末爬山群").getString("id")));
        Activity notices = open("gmq://group_notice");
        ScrollListView scroll = notices.findViewById(R.id.group_message_listview);
        // A single type 8 notice gives exactly one row.
        assertEquals("解散了群：", text(row(scroll, 1, 0), R.id.message_groupNews_infoLayout_typeTxt));

        // my session ends (as a sign-in elsewhere ends it), so the list is refused
        JSONObject user = store.first("users", "userid", me);
        // Setting auth to "ended" on my user row makes the server refuse the next pull of the
        // list.
        store.update("users", user.getString("id"), new JSONObject().put("auth", "ended"));
        FeedScreens.pullDown(scroll);
        // The failure shows as the "获取数据失败" toast.
        StandIn.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

        // the head goes back up, so she can pull again
        assertTrue(texts(notices).toString(), !texts(notices).contains("正在刷新..."));
        // A scrollY of 0 means the pulled-down head has been scrolled back out of view.
        assertEquals(0, scroll.getScrollY());
    }
}
