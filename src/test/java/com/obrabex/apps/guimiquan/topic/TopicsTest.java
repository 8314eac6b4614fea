/*
 * Drives the topic screens under Robolectric against the StandIn rule's server, whose Store holds
 * seeded rows such as topics "1" to "3", the users 圈主小美 and 阿雅, and the group 护肤夜聊. Each test
 * signs in and sets up rows through store(). It opens a screen either directly, with the extras
 * its callers pass, or by tapping through the UI. It then polls with StandIn.waitFor until the
 * views or the store rows change, and it checks both the screen and the store. detail() and
 * ownersInfo() open topic pages, friendAt finds a friend by adapter item, and the Lists helpers
 * find rows and menu entries by their text. Owner tests first rewrite topic 1's userid to the
 * signed-in user.
 */
package com.obrabex.apps.guimiquan.topic;

import static com.obrabex.apps.guimiquan.topic.Lists.click;
import static com.obrabex.apps.guimiquan.topic.Lists.list;
import static com.obrabex.apps.guimiquan.topic.Lists.longPress;
import static com.obrabex.apps.guimiquan.topic.Lists.menu;
import static com.obrabex.apps.guimiquan.topic.Lists.ok;
import static com.obrabex.apps.guimiquan.topic.Lists.row;
import static com.obrabex.apps.guimiquan.topic.Lists.rows;
import static com.obrabex.apps.guimiquan.topic.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.topic.add.TopicAddActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicPermissionCheckActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicShareActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicShareModel;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHeatModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.edit.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupActivity;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoActivity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoFriendTopicEntity;
import com.obrabex.apps.guimiquan.topic.info.blacklist.TopicBlackListActivity;
import com.obrabex.apps.guimiquan.topic.info.friendtopic.FriendTopicActivity;
import com.obrabex.apps.guimiquan.topic.info.friendtopic.FriendTopicReturnEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Topics against the stand-in: browsing by category, a topic's page, creating, the owner's tools. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * A fresh rule per test, so every test starts from the server's seeded store.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The signed-in user's JSON, holding "userid"; the create test signs in again to pick up a
     * changed level.
     */
    private JSONObject me;

    /**
     * Shorthand used throughout to read and seed rows in the rule's server store.
     */
    private Store store() {
        return standIn.server().store();
    }

    @Test
    public void classificationShowsTheTopicsOfTheCategoryTapped() throws Exception {
        me = standIn.signIn();
        // as the tools tab's "圈圈" entry (FindLogic) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicClassificationActivity.class);
        intent.putExtra("from", 2);
        final Activity screen = Robolectric.buildActivity(TopicClassificationActivity.class, intent).setup().get();
        final ListView topics = list(screen, R.id.topic_classification_body_topic_svlv);
        // The first load already shows 护肤心得 before any category is tapped.
        StandIn.waitFor(() -> rows(topics).contains("护肤心得"));
        assertTrue(StandIn.texts(screen.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("美妆护肤", "时尚发型", "情感生活", "护肤心得")));

        ListView categories = (ListView) screen.findViewById(R.id.topic_classification_body_classification_lv);
        // After tapping 时尚发型 the topic list must show 发型分享 and no longer show 护肤心得, which proves
        // it is replaced rather than added to.
        click(categories, "时尚发型");
        StandIn.waitFor(() -> rows(topics).contains("发型分享"));
        assertTrue(rows(topics).toString(), rows(topics).contains("发型分享"));
        assertFalse(rows(topics).contains("护肤心得"));

        // the same categories in TopicGroupActivity, as the feed's daily heat list opens it
        Activity groups = Robolectric.buildActivity(TopicGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicGroupActivity.class)).setup().get();
        // TopicGroupActivity shows the same categories, but under its own view ids, so the same
        // checks are repeated there.
        final ListView groupTopics = list(groups, R.id.topic_listview);
        StandIn.waitFor(() -> rows(groupTopics).contains("护肤心得"));
        click((ListView) groups.findViewById(R.id.group_listview), "情感生活");
        StandIn.waitFor(() -> rows(groupTopics).contains("情感树洞"));
        assertFalse(rows(groupTopics).contains("护肤心得"));
    }

    @Test
    public void aTopicShowsItsPostsAndHotPostsAndTakesHeat() throws Exception {
        me = standIn.signIn();
        Activity list = Robolectric.buildActivity(TopicClassificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicClassificationActivity.class)).setup().get();
        final ListView topics = list(list, R.id.topic_classification_body_topic_svlv);
        StandIn.waitFor(() -> rows(topics).contains("护肤心得"));
        click(topics, "护肤心得");
        final Activity detail = StandIn.next(list);
        assertTrue(detail instanceof TopicDetailActivity);
        final ListView posts = list(detail, R.id.common_item_scrollListView);
        // Waits for the newest post, so the whole first page, head included, has arrived.
        StandIn.waitFor(() -> rows(posts).contains("防晒一定要天天涂"));
        List<String> texts = rows(posts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("护肤心得", "分享护肤的小经验",
                "圈主小美", "夏天用清爽的乳液就好", "阿雅", "防晒一定要天天涂")));
        // newest first
        assertTrue(texts.indexOf("防晒一定要天天涂") < texts.indexOf("夏天用清爽的乳液就好"));

        StandIn.tap(detail.findViewById(R.id.topic_detail_head_hot_layout));
        Activity hot = StandIn.next(detail);
        assertTrue(hot instanceof TopicHotActivity);
        final ListView hotPosts = list(hot, R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(hotPosts).contains("夏天用清爽的乳液就好"));
        // The hot list leaves out the newer post, so it is not simply the same list again.
        assertFalse(rows(hotPosts).contains("防晒一定要天天涂"));

        detail.findViewById(R.id.topic_detail_head_heat_txt).performClick();
        // A heat is confirmed by a topic_heats row for topic "1" that carries this user's id, and
        // by the topic's heats count then being 121.
        StandIn.waitFor(() -> !store().find("topic_heats", "topic_id", "1").isEmpty());
        assertEquals(me.getString("userid"), store().find("topic_heats", "topic_id", "1").get(0).getString("userid"));
        assertEquals(121, store().get("topics", "1").getInt("heats"));
        detail.findViewById(R.id.topic_detail_head_heat_txt).performClick();
        // The second tap is checked with no wait: it is refused with a toast, the same day.
        assertEquals("你已加热过该圈子哦，明天再来吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicWithAThousandFollowersShowsTheMembersItHas() throws Exception {
        me = standIn.signIn();
        // 圈主小美 and 阿雅 follow topic 1; 998 more followers are not among its members
        for (int i = 0; i < 998; i++) {
            // Together with the two seeded followers this makes 2 + 998 = 1000, which the head
            // shows as "1k人", while only the 2 real members appear as experts.
            store().insert("topic_focus", new JSONObject().put("topic_id", "1").put("userid", "follower" + i));
        }
        Activity detail = detail("1");
        assertTrue(StandIn.texts(detail.getWindow().getDecorView()).contains("1k人"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.topic_detail_head_expert_container_layout)).getChildCount());
    }

    @Test
    public void aHeatThatCouldNotReachTheServerCanBeGivenAgain() throws Exception {
        me = standIn.signIn();
        Activity detail = detail("1");
        // The host is saved and put back in finally, so the second half of the test, and later
        // code, reach the server again even if waitFor throws.
        String host = ServerCfg.HOST;
        // the server can't be reached for a moment
        ServerCfg.HOST = "http://127.0.0.1:1";
        try {
            detail.findViewById(R.id.topic_detail_head_heat_txt).performClick();
            // Waits for topic "1"'s heat state to become -1 before the host is restored, so the
            // failed attempt is over first.
            StandIn.waitFor(() -> TopicHeatModel.getInstance().getHeatState("1") == -1);
        } finally {
            ServerCfg.HOST = host;
        }
        assertTrue(store().find("topic_heats", "topic_id", "1").isEmpty());

        // the page opened again takes the heat
        detail("1").findViewById(R.id.topic_detail_head_heat_txt).performClick();
        StandIn.waitFor(() -> !store().find("topic_heats", "topic_id", "1").isEmpty());
        List<JSONObject> heats = store().find("topic_heats", "topic_id", "1");
        assertEquals(1, heats.size());
        assertEquals(me.getString("userid"), heats.get(0).getString("userid"));
    }

    @Test
    public void theHotPostsPostButtonOpensThePublisherAgainAfterComingBack() throws Exception {
        me = standIn.signIn();
        Activity detail = detail("1");
        StandIn.tap(detail.findViewById(R.id.topic_detail_head_hot_layout));
        // The hot screen is built by hand from the intent the page started, because the controller
        // is needed to drive its lifecycle below.
        ActivityController<TopicHotActivity> controller =
                Robolectric.buildActivity(TopicHotActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        Activity hot = controller.get();
        StandIn.tap(hot.findViewById(R.id.topic_hot_post_img));
        // getNextStartedActivity removes the intent it returns, so the later check can only see an
        // intent started after coming back.
        assertEquals(PublishEditActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
        // back from the publisher without posting
        controller.pause().stop().restart().start().resume();
        StandIn.tap(hot.findViewById(R.id.topic_hot_post_img));
        Intent again = shadowOf(hot).getNextStartedActivity();
        // A null check first, because a button that does nothing after the return leaves no
        // intent.
        assertTrue(again != null && PublishEditActivity.class.getName().equals(again.getComponent().getClassName()));
    }

    @Test
    public void aVotePostStandsAmongItsTopicsPosts() throws Exception {
        me = standIn.signIn();
        // The topic is looked up by title, so the test does not rely on its id.
        final ListView posts = list(detail(store().first("topics", "title", "经期小贴士").getString("id")),
                R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(posts).contains("经期可以喝冰饮吗？"));
        assertTrue(rows(posts).contains("经期可以喝冰饮吗？"));
    }

    @Test
    public void aDeletedTopicsPageSaysSoAndCloses() throws Exception {
        me = standIn.signIn();
        // With topic "3" removed from the store, the page must close by itself and explain why in
        // a toast.
        store().remove("topics", "3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("topicId", "3");
        final Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> detail.isFinishing());
        assertTrue(detail.isFinishing());
        assertEquals("该圈子已被删除了哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatingATopicChecksItsNameThenAsksForANoticeAndACover() throws Exception {
        me = standIn.signIn();
        // the phone binding that the profile sync reports for a user signed in by phone
        MineInfoModel.instance().setHasBindPhone();
        // under the level that the settings ask, no topic is offered
        store().putConfig(8192, "topic_add", new JSONObject().put("lowestLevel", 2).put("lowestCompletion", 10));
        final Activity refused = Robolectric.buildActivity(TopicPermissionCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicPermissionCheckActivity.class)).setup().get();
        StandIn.waitFor(() -> StandIn.texts(refused.getWindow().getDecorView()).contains("等级达到LV2"));
        // The refused screen names the level it wants and offers no count of topics left.
        assertFalse(StandIn.texts(refused.getWindow().getDecorView()).toString().contains("你还可以创建"));
        // at that level (the profile sync reads it) she may create three
        store().update("users", me.getString("userid"), new JSONObject().put("level", 2));
        // Signing in again makes the new level in the users row reach the app.
        me = standIn.signIn();
        // Repeated after the new sign-in, as it was before the first check.
        MineInfoModel.instance().setHasBindPhone();
        final Activity check = Robolectric.buildActivity(TopicPermissionCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicPermissionCheckActivity.class)).setup().get();
        StandIn.waitFor(() -> StandIn.texts(check.getWindow().getDecorView()).contains("当前等级下,你还可以创建3个圈子"));
        StandIn.tap(check.findViewById(R.id.topic_create_btn));
        final Activity add = StandIn.next(check);
        assertTrue(add instanceof TopicAddActivity);

        StandIn.tap(add.findViewById(R.id.add_topic_nextimagebutton));
        // With an empty name, Next is refused at once with a toast.
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());

        EditText name = (EditText) add.findViewById(R.id.add_topic_edittext);
        name.setText("护肤心得");
        final ListView matches = (ListView) add.findViewById(R.id.add_topic_listview);
        // Typing a name fills the match list; an exact match for an existing title is then refused
        // as a duplicate.
        StandIn.waitFor(() -> rows(matches).contains("护肤心得"));
        StandIn.tap(add.findViewById(R.id.add_topic_nextimagebutton));
        // The duplicate toast comes only after the server answers, so the test polls on its
        // opening words and then checks the whole text.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已有一模一样的圈子"));
        assertEquals("已有一模一样的圈子存在了，请创建一个新主题的圈子吧~", ShadowToast.getTextOfLatestToast());

        name.setText("美甲心得");
        StandIn.waitFor(() -> StandIn.texts(add.getWindow().getDecorView()).contains("暂无相关圈子哦，赶紧创建吧"));
        StandIn.tap(add.findViewById(R.id.add_topic_nextimagebutton));
        // The edit screen starts only after the name check comes back, so the test waits until an
        // activity has been started.
        StandIn.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Activity edit = StandIn.next(add);
        assertTrue(edit instanceof TopicEditActivity);
        assertTrue(StandIn.texts(edit.getWindow().getDecorView()).contains("美甲心得"));
        ((EditText) edit.findViewById(R.id.circle_edit_desc)).setText("一起来晒美甲吧");
        edit.findViewById(R.id.head_right).performClick();
        assertEquals("请上传圈子封面", ShadowToast.getTextOfLatestToast());
        // Without a cover the save is refused and no topic titled 美甲心得 is created in the store.
        assertEquals(null, store().first("topics", "title", "美甲心得"));
    }

    @Test
    public void theBackKeyOnANewTopicsNoticeAsksBeforeLeaving() throws Exception {
        me = standIn.signIn();
        // as TopicEditActivity.create opens it after the name is checked
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicEditActivity.class);
        intent.putExtra("topic_title", "美甲心得");
        // A new topic (is_edit false), opened not from threads.
        intent.putExtra("is_edit", false);
        intent.putExtra("from_threads", false);
        Activity edit = Robolectric.buildActivity(TopicEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.circle_edit_desc)).setText("一起来晒美甲吧");
        // A key down followed by a key up makes one whole press of Back.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StandIn.waitFor(() -> true);
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否退出圈子信息编辑页？"));
        // The dialog asks first; the screen stays open until it is answered.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aNewTopicsNoticeStaysWhenThePhoneIsTurned() throws Exception {
        me = standIn.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicEditActivity.class);
        intent.putExtra("topic_title", "美甲心得");
        intent.putExtra("is_edit", false);
        intent.putExtra("from_threads", false);
        ActivityController<TopicEditActivity> controller = Robolectric.buildActivity(TopicEditActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.circle_edit_desc)).setText("一起来晒美甲吧");
        // recreate destroys and rebuilds the activity; controller.get() then returns the new
        // instance, so the text read back comes from the rebuilt field.
        controller.recreate();
        assertEquals("一起来晒美甲吧", ((EditText) controller.get().findViewById(R.id.circle_edit_desc)).getText().toString());
    }

    @Test
    public void afterACreateTheTopicsPageOffersToShareItOnce() throws Exception {
        me = standIn.signIn();
        // Makes the signed-in user the owner of topic 1.
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        // what TopicEditActivity keeps after a create: the topic's QR code, and "share it" (1)
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication()).saveTopicShareQRImgUrl(
                MineInfoModel.instance().getUid(), "1", standIn.server().url("/topic/qrcode/1.png"));
        TopicShareModel.setHasShare(RuntimeEnvironment.getApplication(), "1", 1);
        Activity detail = detail("1");
        // The test gives the page window focus and then advances the main looper 3 seconds before
        // it expects the share screen.
        detail.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity share = StandIn.next(detail);
        assertTrue(share instanceof TopicShareActivity);
        assertTrue(StandIn.texts(share.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("邀请好友", "护肤心得", "分享护肤的小经验", "微信", "朋友圈")));
        // The share state moves from 1 to 2 once the screen is shown, which is what keeps the
        // offer to a single time.
        assertEquals(2, TopicShareModel.getHasShare(RuntimeEnvironment.getApplication(), "1"));
    }

    @Test
    public void theOwnerEditsTheNoticeFromTheTopicsInfo() throws Exception {
        me = standIn.signIn();
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        Activity info = ownersInfo();
        info.findViewById(R.id.topicinfo_topic_notice_txt).performClick();
        Activity edit = StandIn.next(info);
        assertTrue(edit instanceof TopicEditActivity);
        EditText notice = (EditText) edit.findViewById(R.id.circle_edit_desc);
        assertEquals("分享护肤的小经验", notice.getText().toString());

        notice.setText("护肤");
        edit.findViewById(R.id.head_right).performClick();
        // "护肤" has 2 characters, under the minimum of 5, so it is refused with no request;
        // "护肤的经验都来分享吧" has 10.
        assertEquals("圈子公告至少输入5个字哦", ShadowToast.getTextOfLatestToast());

        notice.setText("护肤的经验都来分享吧");
        edit.findViewById(R.id.head_right).performClick();
        StandIn.waitFor(() -> edit.isFinishing());
        assertEquals("修改圈子成功", ShadowToast.getTextOfLatestToast());
        // Saving with an accepted notice closes the screen and writes the text to the topic's
        // content column.
        assertEquals("护肤的经验都来分享吧", store().get("topics", "1").getString("content"));
    }

    @Test
    public void theOwnerPinsAPostAndBlacklistsItsPosterThenLetsHerBackIn() throws Exception {
        me = standIn.signIn();
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        Activity detail = detail("1");
        final ListView posts = list(detail, R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(posts).contains("防晒一定要天天涂"));
        String postId = store().first("posts", "content", "防晒一定要天天涂").getString("id");

        longPress(posts, "防晒一定要天天涂");
        // Long-press opens the post's menu, menu picks the entry by its text, and ok confirms the
        // dialog.
        menu("置顶");
        ok();
        StandIn.waitFor(() -> "置顶成功~".equals(ShadowToast.getTextOfLatestToast()));
        // Pinning sets the post's pin column to 1, and row 0, the page head, then lists the post
        // among the pinned.
        assertEquals(1, store().get("posts", postId).optInt("pin"));
        assertEquals("置顶成功~", ShadowToast.getTextOfLatestToast());
        // the head now shows it among the pinned posts
        assertTrue(texts(posts.getAdapter().getView(0, null, posts)).contains("防晒一定要天天涂"));

        longPress(posts, "防晒一定要天天涂");
        menu("拉黑");
        ok();
        // The poster's id is read from the post row, so the blacklist check does not depend on a
        // seeded id.
        final String aya = store().get("posts", postId).getString("userid");
        StandIn.waitFor(() -> !store().find("topic_blacklist", "userid", aya).isEmpty());

        // Tapping the head's top layout opens the topic info screen, which is ready once "点击添加"
        // shows.
        final Activity info = StandIn.next(click(detail, R.id.topic_detail_head_top_layout));
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).contains("点击添加"));
        StandIn.tap(info.findViewById(R.id.topicinfo_topic_blacklist_layout));
        Activity blacklist = StandIn.next(info);
        final ListView black = list(blacklist, R.id.topic_black_list_lv);
        StandIn.waitFor(() -> rows(black).contains("阿雅"));
        // The delete button on 阿雅's row lets her back in, which removes her topic_blacklist row.
        row(black, "阿雅").findViewById(R.id.topic_black_list_delete_btn).performClick();
        StandIn.waitFor(() -> store().find("topic_blacklist", "userid", aya).isEmpty());
        assertTrue(store().find("topic_blacklist", "userid", aya).isEmpty());
    }

    @Test
    public void aPosterLetBackInAsTheListScrollsOnIsTheOneThatLeavesIt() throws Exception {
        me = standIn.signIn();
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        for (int i = 1; i <= 16; i++) {
            String id = store().addUser(new JSONObject().put("nickname", "黑名单" + i)).getString("userid");
            // 16 blacklisted users make the list longer than the screen, so it can be scrolled.
            store().insert("topic_blacklist", new JSONObject().put("topic_id", "1").put("userid", id));
        }
        // as the topic's info opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicBlackListActivity.class);
        intent.putExtra("black_list_topic_id", "1");
        Activity blacklist = Robolectric.buildActivity(TopicBlackListActivity.class, intent).setup().get();
        final ListView black = list(blacklist, R.id.topic_black_list_lv);
        StandIn.waitFor(() -> rows(black).contains("黑名单16"));
        // rowShowing takes the row view that currently shows 黑名单1, so the view is tapped before it
        // is reused.
        FeedScreens.rowShowing(black, "黑名单1").findViewById(R.id.topic_black_list_delete_btn).performClick();
        // the list scrolls on before the answer comes, so the tapped row now shows another member
        black.scrollListBy(black.getHeight());
        black.scrollListBy(black.getHeight());
        StandIn.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> shown = rows(black);
        assertFalse(shown.contains("黑名单1"));
        // Only 黑名单1 may be gone; 黑名单2 to 黑名单16 must all remain, which shows the removal follows
        // the item tapped and not what the view shows later.
        for (int i = 2; i <= 16; i++) {
            assertTrue(shown.toString(), shown.contains("黑名单" + i));
        }
    }

    @Test
    public void theOwnerAddsAFriendTopicSeesHerMembersAndHandsTheTopicOn() throws Exception {
        me = standIn.signIn();
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        // Following topic 2 is what makes it selectable as a friend topic.
        store().insert("topic_focus", new JSONObject().put("topic_id", "2").put("userid", me.getString("userid")));
        Activity info = ownersInfo();
        ViewGroup friends = (ViewGroup) info.findViewById(R.id.topicinfo_friend_topic_container);
        // The last cell in the friend topic container is the one whose image opens the picker.
        friends.getChildAt(friends.getChildCount() - 1).findViewById(R.id.topicInfoFriendTopicItemImg).performClick();
        Activity pick = StandIn.next(info);
        final ListView topics = list(pick, R.id.friend_topic_listview);
        StandIn.waitFor(() -> rows(topics).contains("发型分享"));
        // The owner's own topic 1 is not offered as its own friend.
        assertFalse(rows(topics).contains("护肤心得"));
        row(topics, "发型分享").findViewById(R.id.friendgroup_gridview_item_add).performClick();
        StandIn.waitFor(() -> !store().find("topic_friends", "topic_id", "1").isEmpty());
        // The new topic_friends row links topic "1" to friend topic "2".
        assertEquals("2", store().find("topic_friends", "topic_id", "1").get(0).getString("friend_id"));

        Activity detail = detail("1");
        StandIn.tap(detail.findViewById(R.id.topic_detail_head_expert_layout));
        Activity experts = StandIn.next(detail);
        final ListView members = list(experts, R.id.common_item_scrollListView);
        StandIn.waitFor(() -> rows(members).contains("圈主小美"));
        List<String> shown = rows(members);
        // The members list holds the signed-in user (小雨), the owner label 圈主 and 阿雅.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("小雨", "圈主", "阿雅")));

        // the owner's menu: share, report, invite, transfer ...
        StandIn.tap(detail.findViewById(R.id.topic_detail_overflow_btn));
        // The overflow menu is a popup window; its list is found in the latest popup's content
        // view.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fddl_list);
        String aya = store().first("users", "nickname", "阿雅").getString("userid");
        String yun = store().first("users", "phone", "13800000022").getString("userid");
        for (String friend : new String[] {aya, yun}) {
            // Friendship is stored as two rows, one for each direction, for both 阿雅 and 小芸.
            store().insert("friends", new JSONObject().put("userid", me.getString("userid")).put("friend_id", friend));
            store().insert("friends", new JSONObject().put("userid", friend).put("friend_id", me.getString("userid")));
        }
        click(menu, "转让");
        // with no talks yet, the latest-talk picker hands over to the friend list
        Activity latest = StandIn.next(detail);
        // Two next calls: the first picker the page opened, then the friend list that picker
        // opened in turn.
        Activity picker = StandIn.next(latest);
        assertTrue(String.valueOf(picker), picker instanceof MineFriendActivity);
        ListView list = (ListView) picker.findViewById(R.id.cfl_mine_friend_index);
        // Polls with friendAt until both friends have loaded into the adapter.
        StandIn.waitFor(() -> friendAt(list, "阿雅") >= 0 && friendAt(list, "小芸") >= 0);

        // 阿雅 has ended our friendship since the list came: the transfer to her is refused
        for (String side : new String[] {"userid", "friend_id"}) {
            for (JSONObject row : store().find("friends", side, aya)) {
                store().remove("friends", row.getString("id"));
            }
        }
        // The transfer to 阿雅 fails: a toast, the picker stays open, and no topic_notices row is
        // written for her.
        list.performItemClick(null, friendAt(list, "阿雅"), 0);
        ok();
        StandIn.waitFor(() -> "转让失败，对方已经不是你的蜜友了哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("转让失败，对方已经不是你的蜜友了哦", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals(null, store().first("topic_notices", "to_userid", aya));

        // to 小芸 it goes, as her topic notice
        list.performItemClick(null, friendAt(list, "小芸"), 0);
        ok();
        StandIn.waitFor(() -> store().first("topic_notices", "to_userid", yun) != null && picker.isFinishing());
        assertEquals("圈子转让请求成功", ShadowToast.getTextOfLatestToast());
        JSONObject request = store().first("topic_notices", "to_userid", yun);
        assertEquals("1", request.getString("topic_id"));
        // The request is stored as a topic_notices row with type 7, sent from the signed-in user
        // to 小芸, for topic "1".
        assertEquals(7, request.getInt("type"));
        assertEquals(me.getString("userid"), request.getString("from_userid"));
    }

    @Test
    public void aFriendTopicAddedAsTheListScrollsOnIsTheOneMarked() throws Exception {
        me = standIn.signIn();
        store().update("topics", "1", new JSONObject().put("userid", me.getString("userid")));
        store().insert("topic_focus", new JSONObject().put("topic_id", "2").put("userid", me.getString("userid")));
        // Eight more followed topics make the picker list long enough to scroll.
        for (int i = 1; i <= 8; i++) {
            // A copy made from topic 2's JSON text, so the stored row itself is not changed; its
            // id is removed so the insert assigns a new one.
            JSONObject topic = new JSONObject(store().get("topics", "2").toString());
            topic.remove("id");
            String id = store().insert("topics", topic.put("title", "圈子" + i)).getString("id");
            store().insert("topic_focus", new JSONObject().put("topic_id", id).put("userid", me.getString("userid")));
        }
        // as the topic's info opens it, with no friend topics yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendTopicActivity.class);
        intent.putExtra("my_topic_id", "1");
        // An empty list of current friend topics, as for a topic with none yet.
        intent.putExtra("return_friend_topic_list", new FriendTopicReturnEntity(new ArrayList<TopicInfoFriendTopicEntity>()));
        Activity pick = Robolectric.buildActivity(FriendTopicActivity.class, intent).setup().get();
        final ListView topics = list(pick, R.id.friend_topic_listview);
        StandIn.waitFor(() -> rows(topics).contains("圈子8"));
        FeedScreens.rowShowing(topics, "发型分享").findViewById(R.id.friendgroup_gridview_item_add).performClick();
        // the list scrolls on before the answer comes, so the tapped cell now shows another topic
        topics.scrollListBy(topics.getHeight());
        StandIn.waitFor(() -> "添加成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", store().find("topic_friends", "topic_id", "1").get(0).getString("friend_id"));
        assertTrue(texts(row(topics, "发型分享")).contains("删除"));
        // The mark follows the topic tapped: 发型分享's row shows "删除", and exactly one row in the
        // whole list does.
        assertEquals(1, java.util.Collections.frequency(rows(topics), "删除"));
    }

    /** The list position of the friend named name, or -1. */
    private static int friendAt(ListView list, String name) {
        // Rechecks the adapter on each pass, so it returns -1 rather than failing while the list
        // is still empty, which lets waitFor poll on it; items of other types are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TalkableItemEntity && name.equals(((TalkableItemEntity) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aTopicsGroupIsEnteredFromItsPageGivenTimeAndLeft() throws Exception {
        me = standIn.signIn();
        Activity detail = detail("1");
        View entry = detail.findViewById(R.id.topic_detail_group_gather_entry_layout);
        // The page offers an entry to the topic's groups, and it must be visible.
        assertEquals(View.VISIBLE, entry.getVisibility());
        StandIn.tap(entry);
        Activity gather = StandIn.next(detail);
        // The groups screen has no list id, so its list is taken as the first child of the content
        // view.
        final ListView groups = (ListView) ((ViewGroup) gather.findViewById(android.R.id.content)).getChildAt(0);
        StandIn.waitFor(() -> rows(groups).contains("护肤夜聊"));
        click(groups, "护肤夜聊");
        final Activity talk = StandIn.next(gather);
        assertTrue(talk instanceof TopicGroupTalkActivity);
        final String groupId = store().first("topic_groups", "about", "护肤夜聊").getString("id");
        StandIn.waitFor(() -> talk.findViewById(R.id.topic_group_setting_btn).getVisibility() == View.VISIBLE);
        // entering joined her
        assertEquals(3, store().find("topic_group_members", "group_id", groupId).size());
        // the title counts down the group's time left (24 hours from its start)
        final TextView title = (TextView) talk.findViewById(R.id.topic_group_top_title);
        StandIn.waitFor(() -> {
            // Each poll advances the main looper 500 ms so the countdown can tick and redraw the
            // title.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return title.getText().toString().startsWith("23:59:");
        });
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("23:59:"));

        long deadline = store().get("topic_groups", groupId).getLong("deadline");
        talk.findViewById(R.id.moreSelectBtn).performClick();
        // the "+" panel: a picture, the camera, more time
        assertTrue(StandIn.texts(talk.findViewById(R.id.moreLayout)).containsAll(java.util.Arrays.asList(
                talk.getString(R.string.talk_tool_add_time), ((TextView) talk.findViewById(R.id.cameraTxt)).getText().toString(),
                ((TextView) talk.findViewById(R.id.localPicTxt)).getText().toString())));
        talk.findViewById(R.id.addTimeTxt).performClick();
        StandIn.waitFor(() -> store().get("topic_groups", groupId).getLong("deadline") > deadline
                && ShadowDialog.getLatestDialog() != null && StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("成功为本群加时"));
        // Adding time raises the group's deadline by exactly 3600 in the store, and a dialog
        // confirms it.
        assertEquals(deadline + 3600, store().get("topic_groups", groupId).getLong("deadline"));
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("成功为本群加时"));

        StandIn.tap(talk.findViewById(R.id.topic_group_setting_btn));
        Activity settings = StandIn.next(talk);
        List<String> shown = StandIn.texts(settings.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("护肤夜聊", "圈主小美", "阿雅", "小雨")));
        // Leaving from the group settings closes that screen and removes her member row.
        click(settings, "退出群聊");
        StandIn.waitFor(settings::isFinishing);
        assertEquals(2, store().find("topic_group_members", "group_id", groupId).size());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theUnreadBannerBringsInTheWholeBacklogOnceTapped() throws Exception {
        me = standIn.signIn();
        String groupId = store().first("topic_groups", "about", "护肤夜聊").getString("id");
        String aya = store().first("users", "nickname", "阿雅").getString("userid");
        // 25 messages came while she was away
        long at = System.currentTimeMillis() - 60000;
        for (int i = 1; i <= 25; i++) {
            TalkModel.instance().addGroupMsg(new TalkMsgItem("m" + i, aya, groupId, "消息" + i, 0, at + i * 1000, at + i * 1000));
        }
        // Records 25 unread for the group, which the banner shows as "25条消息".
        TalkModel.instance().setLatestMsg(new LatestMsgEntity(groupId, "消息25", at + 25000, 25, 1));
        // not her first visit: the add-time tip was shown before
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication())
                .setTopicGroupTalkAddTimeTipShow(me.getString("userid"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicGroupTalkActivity.class);
        intent.putExtra("group_id", groupId);
        final Activity talk = Robolectric.buildActivity(TopicGroupTalkActivity.class, intent).setup().get();
        StandIn.waitFor(() -> talk.findViewById(R.id.topic_group_setting_btn).getVisibility() == View.VISIBLE);
        TextView banner = (TextView) talk.findViewById(R.id.top_unread_count_view);
        assertEquals("25条消息", banner.getText().toString());
        ListView list = list(talk, R.id.chat_listView);
        // Before the tap the list does not yet reach as far back as 消息15.
        assertFalse(rows(list).contains("消息15"));
        int before = list.getCount();

        StandIn.tap(banner);
        // the list shows the 15 older messages as the tap is handled, each once
        assertTrue(list.getCount() >= before + 15);
        List<String> shown = rows(list);
        for (int i = 1; i <= 25; i++) {
            // frequency compares with equals, so "消息1" is not counted in "消息15"; each of the 25
            // must appear exactly once, with none missing and none doubled.
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "消息" + i));
        }
    }

    /**
     * Opens a topic's page by id and returns once the page head is shown, that is once the topic
     * has been loaded.
     */
    private Activity detail(String topicId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        final Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        list(detail, R.id.common_item_scrollListView);
        // the page shows its head once the topic has come
        StandIn.waitFor(() -> detail.findViewById(R.id.topic_detail_head_top_layout).isShown());
        return detail;
    }

    /** The info screen of topic 1, opened from its page's head. */
    private Activity ownersInfo() throws Exception {
        // Opens topic 1's page, taps its head to reach the info screen, and waits until "点击添加" is
        // shown there.
        Activity detail = detail("1");
        final Activity info = StandIn.next(click(detail, R.id.topic_detail_head_top_layout));
        assertTrue(info instanceof TopicInfoActivity);
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).contains("点击添加"));
        return info;
    }
}
