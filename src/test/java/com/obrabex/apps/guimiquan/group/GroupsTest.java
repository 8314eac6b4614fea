/*
 * Covers group screens against 护肤交流群, the group seeded in the StandIn rule's Store. Each screen is
 * opened directly with the extras its caller would pass. signIn must run first because it sets me
 * and groupId; becomeMaster then rewrites the Store so the signed-in user owns the group and is a
 * member. The row, menu and ok helpers from Lists drive lists and dialogs. inMyGroups puts the
 * group into MineGroupModel locally, and the leave test checks that this entry is removed again.
 * Results are checked both in the Store and on screen.
 */
package com.obrabex.apps.guimiquan.group;

import static com.obrabex.apps.guimiquan.topic.Lists.list;
import static com.obrabex.apps.guimiquan.topic.Lists.menu;
import static com.obrabex.apps.guimiquan.topic.Lists.ok;
import static com.obrabex.apps.guimiquan.topic.Lists.row;
import static com.obrabex.apps.guimiquan.topic.Lists.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementPostActivity;
import com.obrabex.apps.guimiquan.group.create.GroupCreateActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.group.info.GroupEditStrategy;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupInfoEditActivity;
import com.obrabex.apps.guimiquan.group.info.GroupMemberListActivity;
import com.obrabex.apps.guimiquan.group.setting.GroupSettingActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Groups against the stand-in: hot groups and creating one, the master's tools, members, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private JSONObject me;
    /**
     * The Store id of the seeded group, set by signIn.
     */
    private String groupId;

    /** Signed in, with the seeded group 护肤交流群 at hand. */
    private void signIn() throws Exception {
        me = standIn.signIn();
        groupId = store().first("groups", "name", "护肤交流群").getString("id");
    }

    private Store store() {
        return standIn.server().store();
    }

    /**
     * Makes the signed-in user the owner through the group's "userid" and adds a member row for
     * her. With the two seeded members that makes three, as the member list title later shows.
     */
    private void becomeMaster() throws Exception {
        store().update("groups", groupId, new JSONObject().put("userid", me.getString("userid")));
        store().insert("group_members", new JSONObject().put("group_id", groupId).put("userid", me.getString("userid")));
    }

    /**
     * setClass replaces any component, so callers only pass extras. setup runs the activity
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void hotGroupsAreListedAndCreatingOneAsksForANameAndAnIcon() throws Exception {
        signIn();
        // as the tools tab's hot groups entry (FindLogic) opens it
        final GroupHotActivity hot = open(GroupHotActivity.class, new Intent().putExtra("from_key", "from_findList"));
        final AbsListView groups = (AbsListView) hot.findViewById(R.id.group_hot_gridview);
        StandIn.waitFor(() -> rows(groups).contains("护肤交流群"));
        // "2" is the member count shown on the group's cell.
        assertTrue(rows(groups).toString(), rows(groups).contains("2"));
        // two members: the first heat badge
        ImageView badge = (ImageView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.group_hot_level);
        // A two-member group gets the group_primary_bg badge.
        assertEquals(R.drawable.group_primary_bg, shadowOf(badge.getDrawable()).getCreatedFromResId());

        hot.findViewById(R.id.group_hot_top_layout).performClick();
        StandIn.waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
        Activity create = StandIn.next(hot);
        assertTrue(create instanceof GroupCreateActivity);
        // Submitting with neither a name nor an icon only shows a toast.
        create.findViewById(R.id.right_img).performClick();
        assertEquals("请输入群名称和上传群头像", ShadowToast.getTextOfLatestToast());

        // a user who already runs three groups may not start another
        for (int i = 0; i < 3; i++) {
            store().insert("groups", new JSONObject().put("name", "我的群" + i).put("userid", me.getString("userid")));
        }
        hot.findViewById(R.id.group_hot_top_layout).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("你创建的闺蜜群已达上限"));
        assertEquals("你创建的闺蜜群已达上限，去看看你的闺蜜群吧", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hot).peekNextStartedActivity());
    }

    @Test
    public void noHotGroupsAndAFailedLoadShowTheirTips() throws Exception {
        signIn();
        // With every group removed, the hot list shows its empty tip.
        for (JSONObject group : store().list("groups")) {
            store().remove("groups", group.getString("id"));
        }
        final GroupHotActivity empty = open(GroupHotActivity.class, new Intent().putExtra("from_key", "from_findList"));
        StandIn.waitFor(() -> tips(empty, R.id.group_hot_data_tips_layout).equals(empty.getString(R.string.group_hot_null_tips)));
        assertEquals(empty.getString(R.string.group_hot_null_tips), tips(empty, R.id.group_hot_data_tips_layout));

        // her session gone on the server: the list fails
        store().remove("users", me.getString("id"));
        final GroupHotActivity failed = open(GroupHotActivity.class, new Intent().putExtra("from_key", "from_findList"));
        StandIn.waitFor(() -> tips(failed, R.id.group_hot_data_tips_layout).equals(failed.getString(R.string.prompt_server_error)));
        assertEquals(failed.getString(R.string.prompt_server_error), tips(failed, R.id.group_hot_data_tips_layout));
        // When loading fails the grid is hidden, and only the tip is left.
        assertEquals(android.view.View.GONE, failed.findViewById(R.id.group_hot_gridview).getVisibility());

        // the members of a group that is gone
        final Activity members = open(GroupMemberListActivity.class, new Intent().putExtra("intent_key_group_id", groupId));
        StandIn.waitFor(() -> tips(members, R.id.data_tip_layout).equals("加载失败，请点击重试"));
        assertEquals("加载失败，请点击重试", tips(members, R.id.data_tip_layout));
    }

    /**
     * Every tips layout holds a TextView with the same id, so the outer layout id picks which one
     * is read.
     */
    private static String tips(Activity screen, int layout) {
        return ((TextView) screen.findViewById(layout).findViewById(R.id.layout_include_page_data_tips_tips_txt))
                .getText().toString();
    }

    @Test
    public void theMasterRenamesTheGroupAndPostsItsAnnouncement() throws Exception {
        signIn();
        becomeMaster();
        // as GroupInfoActivity's name row opens it
        Activity edit = open(GroupInfoEditActivity.class, new Intent().putExtra("edit_strategy",
                new GroupEditStrategy(groupId, "群名称", "护肤交流群", 10, 2)));
        EditText name = (EditText) edit.findViewById(R.id.activity_group_info_edit_input_edittxt);
        // A one-character name is not saved: the Store still has the old name right after the
        // click, with no wait.
        name.setText("护");
        edit.findViewById(R.id.activity_group_info_edit_header_commit).performClick();
        assertEquals("护肤交流群", store().get("groups", groupId).getString("name"));
        name.setText("护肤夜话群");
        edit.findViewById(R.id.activity_group_info_edit_header_commit).performClick();
        StandIn.waitFor(() -> "护肤夜话群".equals(store().get("groups", groupId).optString("name")));
        assertEquals("护肤夜话群", store().get("groups", groupId).getString("name"));

        // as the announcement page's post button opens it
        final Activity post = open(AnnouncementPostActivity.class, new Intent().putExtra("intent_key_groupid", groupId));
        ((EditText) post.findViewById(R.id.reply_content_editText)).setText("周六下午两点一起做面膜");
        post.findViewById(R.id.publish_btn).performClick();
        // The post screen finishes once publishing is done, and by then the announcement and its
        // author's userid are on the group row.
        StandIn.waitFor(() -> post.isFinishing());
        assertEquals("周六下午两点一起做面膜", store().get("groups", groupId).getString("announcement"));
        assertEquals(me.getString("userid"), store().get("groups", groupId).getString("announcement_userid"));

        // as GroupInfoActivity's announcement row opens it
        inMyGroups(me.getString("userid"));
        final Activity read = open(AnnouncementDetailActivity.class, new Intent().putExtra("intent_key_groupid", groupId)
                .putExtra("from", "from_groupData"));
        StandIn.waitFor(() -> StandIn.texts(read.getWindow().getDecorView()).contains("周六下午两点一起做面膜"));
        assertTrue(StandIn.texts(read.getWindow().getDecorView()).contains("小雨"));
    }

    /** The group in MineGroupModel, with its info, as the "me" part's my_group_list and group_info leave it. */
    private GroupInfo inMyGroups(String masterId) throws Exception {
        GroupInfo info = new GroupInfo();
        info.setGroupId(groupId);
        info.setGroupName(store().get("groups", groupId).getString("name"));
        info.setOwnerId(masterId);
        info.setIsIn(1);
        MineGroupEntity mine = new MineGroupEntity(groupId, info.getGroupName(), 3, "", masterId,
                masterId.equals(me.getString("userid")), false);
        mine.setGroupInfo(info);
        MineGroupModel.getInstance(RuntimeEnvironment.getApplication()).addGroupEntity(mine);
        return info;
    }

    @Test
    public void theMasterSeesTheMembersAndRemovesOne() throws Exception {
        signIn();
        becomeMaster();
        // as GroupInfoActivity's manage row opens it
        Activity members = open(GroupMemberListActivity.class, new Intent().putExtra("intent_key_group_id", groupId));
        // The list helper finds the ListView by id in the members screen.
        final ListView list = list(members, R.id.listView);
        StandIn.waitFor(() -> rows(list).contains("阿雅"));
        java.util.List<String> shown = rows(list);
        assertEquals("成员列表(3)", ((TextView) members.findViewById(R.id.title_text)).getText().toString());
        // The owner's row comes first, labelled 群主.
        assertEquals("群主", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("小雨", "成员", "阿雅", "圈主小美")));

        // Her userid is read before the removal so the member rows can be checked afterwards.
        final String aya = store().first("users", "nickname", "阿雅").getString("userid");
        // A long press on the row's content layout opens the menu; "移除" is chosen and then
        // confirmed with ok.
        row(list, "阿雅").findViewById(R.id.content_layout).performLongClick();
        menu("移除");
        ok();
        // After the row disappears, no group_members row for her may remain in the Store.
        StandIn.waitFor(() -> !rows(list).contains("阿雅"));
        for (JSONObject member : store().find("group_members", "group_id", groupId)) {
            assertFalse(aya.equals(member.getString("userid")));
        }
        assertFalse(rows(list).contains("阿雅"));
    }

    @Test
    public void aMemberLeavesTheGroupFromItsSettings() throws Exception {
        signIn();
        // Joins as a plain member; the owner stays the seeded one, read from the group's "userid".
        store().insert("group_members", new JSONObject().put("group_id", groupId).put("userid", me.getString("userid")));
        GroupInfo info = inMyGroups(store().get("groups", groupId).getString("userid"));
        // as GroupInfoActivity's settings button opens it
        final Activity settings = open(GroupSettingActivity.class, new Intent().putExtra("group_info", info));
        // The same button leaves the group for a member and dismisses it for the owner; the Store
        // shows which happened.
        settings.findViewById(R.id.group_setting_destory_btn).performClick();
        ok();
        StandIn.waitFor(() -> settings.isFinishing());
        for (JSONObject member : store().find("group_members", "group_id", groupId)) {
            assertFalse(me.getString("userid").equals(member.getString("userid")));
        }
        // Leaving also drops the group from MineGroupModel.
        assertNull(MineGroupModel.getInstance(RuntimeEnvironment.getApplication()).getGroupInfo(groupId));
        // Only the two seeded members remain.
        assertEquals(2, store().find("group_members", "group_id", groupId).size());
    }

    @Test
    public void theMasterDismissesTheGroupFromItsSettings() throws Exception {
        signIn();
        becomeMaster();
        GroupInfo info = inMyGroups(me.getString("userid"));
        // as GroupInfoActivity's settings button opens it
        final Activity settings = open(GroupSettingActivity.class, new Intent().putExtra("group_info", info));
        settings.findViewById(R.id.group_setting_destory_btn).performClick();
        ok();
        StandIn.waitFor(() -> settings.isFinishing());
        // When the owner dismisses the group, its row is deleted from the Store.
        assertNull(store().get("groups", groupId));
    }
}
