/*
 * Checks the user home page against the server that StandIn runs, whose store the tests seed
 * beforehand and read back afterwards. Each test signs in and inserts rows. It then opens
 * ZoneActivity from a feed avatar, through ProfileScreens.openZone or through ActivityJump. It
 * taps, and waits with StandIn.waitFor until screen texts or toasts settle before asserting. The
 * helpers share the rule's state: store() is that server's store, records() unwraps the page's
 * pull list to its plain ListView, and follows() scans follow rows to tell whether one user
 * follows another.
 */
package com.obrabex.apps.guimiquan.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.GmsNewActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.zone.topic.ZoneTopicsActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/**
 * A user's home page (ZoneActivity) against the stand-in: opened from a post's avatar it shows
 * her profile and her records; follow and unfollow reach the stand-in; a friend's page starts a
 * talk, another's sends a friend request; a remark the stand-in refuses is reported and not
 * shown; her topics page lists what she made and follows; a user the admin has blacklisted shows
 * the notice instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    /**
     * Gives each test the server and its store; the users looked up by nickname below are expected
     * to be there already.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private Store store() {
        return standIn.server().store();
    }

    /**
     * The page's list is a ScrollListView, and its refreshable view is the ListView whose rows
     * hold the record texts.
     */
    private static ListView records(ZoneActivity zone) {
        return ((ScrollListView) zone.findViewById(R.id.activity_zone_list)).getRefreshableView();
    }

    /**
     * True once any follows row with userid equal to from has follow_uid equal to to. optString
     * gives an empty string where follow_uid is absent, so such rows never match a real id.
     */
    private boolean follows(String from, String to) {
        for (JSONObject row : store().find("follows", "userid", from)) {
            if (row.optString("follow_uid").equals(to)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postAvatarOpensHerPageWithRecordsAndFollowToggles() throws Exception {
        ProfileScreens.freshTips();
        // signIn returns the signed-in user's record, and its userid is the follower whose rows
        // are checked later.
        String me = standIn.signIn().getString("userid");
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        // A new type 2 post by her gives the feed a row whose avatar leads to her page, and the
        // same text must then appear among her records.
        store().insert("posts", new JSONObject().put("userid", lily).put("type", 2).put("fid", "2").put("content", "今天换了短发"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GmsNewActivity feed = Robolectric.buildActivity(GmsNewActivity.class, new Intent(from, GmsNewActivity.class)).setup().get();
        ListView posts = ((ScrollListView) feed.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
        // Feed rows load later, so the test waits for the row before its avatar is tapped.
        StandIn.waitFor(() -> ProfileScreens.find(posts, "今天换了短发") >= 0);
        StandIn.tap(FeedScreens.row(posts, row -> StandIn.texts(row).contains("今天换了短发"))
                .findViewById(R.id.topic_follow_item_author_head));
        ZoneActivity zone = (ZoneActivity) StandIn.next(feed);
        // Waiting on one of her record texts makes sure the records list has loaded before the
        // checks.
        StandIn.waitFor(() -> ProfileScreens.texts(records(zone)).contains("周末去爬山还是去看电影？"));

        assertEquals("莉莉", ProfileScreens.text(zone, R.id.activity_zone_title_txt));
        List<String> shown = ProfileScreens.texts(records(zone));
        assertTrue(shown.toString(), shown.contains("今天和闺蜜吃了火锅，好开心"));
        assertTrue(shown.toString(), shown.contains("今天换了短发"));
        assertTrue(shown.toString(), shown.contains("周末去爬山还是去看电影？"));
        // This text must not be among her records.
        assertTrue(shown.toString(), !shown.contains("新买的面霜，晒一下"));
        // The expected fan count is computed from the store at assert time, so it matches whatever
        // follows rows point at her.
        assertEquals("粉丝 " + store().find("follows", "follow_uid", lily).size(), ProfileScreens.text(zone, R.id.user_fans_num_txt));
        // 加她 is the action label for a user who is not a friend; a mutual friend shows 蜜她 instead,
        // as the next test checks.
        assertEquals("加她", ProfileScreens.text(zone, R.id.zone_action_txt));

        // The first tap follows, and the label, the toast and a new follows row are all checked.
        StandIn.tap(zone.findViewById(R.id.zone_focus_txt_container));
        StandIn.waitFor(() -> "已关注".equals(ProfileScreens.text(zone, R.id.zone_focus_txt)));
        assertEquals("关注成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(me, lily));

        // A second tap on the same container unfollows, and the follows row must be gone.
        StandIn.tap(zone.findViewById(R.id.zone_focus_txt_container));
        StandIn.waitFor(() -> "关注".equals(ProfileScreens.text(zone, R.id.zone_focus_txt)));
        assertEquals("已取消关注~", ShadowToast.getTextOfLatestToast());
        assertTrue(!follows(me, lily));
    }

    @Test
    public void friendsPageStartsTalkOthersSendsRequest() throws Exception {
        ProfileScreens.freshTips();
        String me = standIn.signIn().getString("userid");
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        String zi = store().first("users", "nickname", "阿紫").getString("userid");
        // Friendship rows are inserted in both directions before her page opens.
        store().insert("friends", new JSONObject().put("userid", me).put("friend_id", lily));
        store().insert("friends", new JSONObject().put("userid", lily).put("friend_id", me));

        ZoneActivity friend = ProfileScreens.openZone(lily);
        assertEquals("蜜她", ProfileScreens.text(friend, R.id.zone_action_txt));
        // For a friend, the action starts TalkActivity with her id and her nickname as extras.
        friend.findViewById(R.id.zone_action_txt).performClick();
        Intent talk = shadowOf(friend).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(lily, talk.getStringExtra("friend_id"));
        assertEquals("莉莉", talk.getStringExtra("friend_name"));

        ZoneActivity other = ProfileScreens.openZone(zi);
        assertEquals("加她", ProfileScreens.text(other, R.id.zone_action_txt));
        // For a non-friend the action opens a dialog. Sending with no message there is refused
        // with a toast, and no request row is stored.
        other.findViewById(R.id.zone_action_txt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.zone_add_friend_btn_text).performClick();
        dialog.findViewById(R.id.dialog_module_btn_right).performClick();
        assertEquals("请输入验证消息", ShadowToast.getTextOfLatestToast());
        assertNull(store().first("friend_requests", "userid", me));

        // The second try opens another dialog, which is fetched again from ShadowDialog.
        other.findViewById(R.id.zone_action_txt).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.zone_add_friend_btn_text).performClick();
        ((EditText) dialog.findViewById(R.id.zone_add_friend_msg_edit)).setText("我是小雨");
        dialog.findViewById(R.id.dialog_module_btn_right).performClick();
        // Once the request is stored, the label becomes 待验证, and the stored row names the receiver
        // and carries the typed message.
        StandIn.waitFor(() -> "待验证".equals(ProfileScreens.text(other, R.id.zone_action_txt)));
        assertEquals("待验证", ProfileScreens.text(other, R.id.zone_action_txt));
        JSONObject request = store().first("friend_requests", "userid", me);
        assertNotNull(request);
        assertEquals(zi, request.getString("to_userid"));
        assertEquals("我是小雨", request.getString("msg"));
    }

    @Test
    public void aRemarkTheServerRefusesIsReportedAndNotShown() throws Exception {
        ProfileScreens.freshTips();
        String me = standIn.signIn().getString("userid");
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        // The row is kept so that its id can delete this side of the friendship after the page has
        // opened.
        JSONObject mine = store().insert("friends", new JSONObject().put("userid", me).put("friend_id", lily));
        store().insert("friends", new JSONObject().put("userid", lily).put("friend_id", me));

        ZoneActivity friend = ProfileScreens.openZone(lily);
        // the friendship ends meanwhile, so the stand-in refuses the remark
        store().remove("friends", mine.getString("id"));
        // The title's right button opens a popup menu, and its list is fetched from the latest
        // popup window the application recorded.
        friend.findViewById(R.id.activity_zone_title_right_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fddl_list);
        // Position 2 is the entry that opens the rename dialog read next.
        shadowOf(menu).performItemClick(2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.alert_dialog_edit_view)).setText("莉莉宝贝");
        rename.findViewById(R.id.alert_dialog_ok_btn).performClick();
        // String.valueOf turns a missing toast into text, so the wait does not break before any
        // toast exists. It waits for any toast starting with 备注名, and the exact failure text is
        // asserted after.
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("备注名"));
        assertEquals("备注名修改失败", ShadowToast.getTextOfLatestToast());
        // The title keeps her nickname instead of the refused remark.
        assertEquals("莉莉", ProfileScreens.text(friend, R.id.activity_zone_title_txt));
    }

    @Test
    public void anEmptyRequestKeepsTheDialogOpenToTypeIn() throws Exception {
        ProfileScreens.freshTips();
        String me = standIn.signIn().getString("userid");
        String zi = store().first("users", "nickname", "阿紫").getString("userid");

        ZoneActivity other = ProfileScreens.openZone(zi);
        other.findViewById(R.id.zone_action_txt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.zone_add_friend_btn_text).performClick();
        dialog.findViewById(R.id.dialog_module_btn_right).performClick();
        assertEquals("请输入验证消息", ShadowToast.getTextOfLatestToast());
        // An empty message leaves this dialog showing, so the same dialog can be filled in and
        // sent.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.zone_add_friend_msg_edit)).setText("我是小雨");
        // Sending from that same dialog stores the request and closes the dialog.
        dialog.findViewById(R.id.dialog_module_btn_right).performClick();
        StandIn.waitFor(() -> "待验证".equals(ProfileScreens.text(other, R.id.zone_action_txt)));
        assertTrue(!dialog.isShowing());
        assertEquals("我是小雨", store().first("friend_requests", "userid", me).getString("msg"));
    }

    @Test
    public void herTopicsListWhatSheMadeAndFollows() throws Exception {
        standIn.signIn();
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        // A topic she made and a follow of an existing topic: her topics page must list the first
        // before the second, and must leave out a topic she neither made nor follows.
        store().insert("topics", new JSONObject().put("title", "莉莉的火锅圈").put("content", "吃遍火锅").put("userid", lily));
        String followed = store().first("topics", "title", "发型分享").getString("id");
        store().insert("topic_focus", new JSONObject().put("topic_id", followed).put("userid", lily));

        ZoneActivity zone = ProfileScreens.openZone(lily);
        StandIn.tap(zone.findViewById(R.id.my_theme_container));
        ZoneTopicsActivity topics = (ZoneTopicsActivity) StandIn.next(zone);
        ListView list = ((ScrollListView) topics.findViewById(R.id.list_view)).getRefreshableView();
        StandIn.waitFor(() -> ProfileScreens.texts(list).contains("发型分享"));
        List<String> shown = ProfileScreens.texts(list);
        assertTrue(shown.toString(), shown.indexOf("莉莉的火锅圈") >= 0 && shown.indexOf("莉莉的火锅圈") < shown.indexOf("发型分享"));
        assertTrue(shown.toString(), !shown.contains("护肤心得"));
        // The topics page is titled with her nickname.
        assertEquals("莉莉", ProfileScreens.text(topics, R.id.ac_title_txt));
    }

    @Test
    public void userBlacklistedByTheAdminShowsNotice() throws Exception {
        standIn.signIn();
        // A user stored with home_status 1, whose page must fill its data tips text with a notice
        // mentioning 黑名单.
        JSONObject banned = store().addUser(new JSONObject().put("nickname", "违规用户").put("home_status", 1));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJump.startActivityToZoneMain(from, banned.getString("userid"), 0);
        ZoneActivity zone = (ZoneActivity) StandIn.next(from);
        TextView tips = (TextView) zone.findViewById(R.id.layout_include_page_data_tips_tips_txt);
        // Waits for any tips text to appear before checking what it says.
        StandIn.waitFor(() -> tips.getText().length() > 0);
        assertTrue(tips.getText().toString().contains("黑名单"));
    }
}
