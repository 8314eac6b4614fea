/*
 * Checks the mine tab's list screens under Robolectric. Each test signs in through MineScreens,
 * seeds the stub server's Store, opens the screen from its tab entry or an intent, and polls
 * MineScreens.shown until a given text is on screen. The topics test then unfollows through a
 * confirm dialog and checks the topic_focus count drops by one. The groups test removes a group
 * from the Store, refetches its info, and checks the entity's name and member count are unchanged.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionActivity;
import com.obrabex.apps.guimiquan.mine.myTopic.MyTopicActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Store;

/** The tab's lists: my topics (created and followed), my collection and my groups. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

    @Rule public StandIn standIn = new StandIn();

    @Test
    public void myTopicsShowTheOnesICreatedAndFollow() throws Exception {
        // Signs in first, so uid is the user the seeded rows are owned by.
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        // check_status 1 is set on the created topic, which the created tab must then list.
        store.insert("topics", new JSONObject().put("title", "手账交流").put("content", "晒晒手账").put("userid", uid)
                .put("check_status", 1));
        // A follow row on the seeded topic with id "2"; its title "发型分享" is what the followed tab
        // waits for.
        store.insert("topic_focus", new JSONObject().put("topic_id", "2").put("userid", uid));

        Activity topics = MineScreens.fromTab(R.id.mine_index_my_interest_topic_layout);
        assertTrue(String.valueOf(topics), topics instanceof MyTopicActivity);
        List<String> texts = MineScreens.shown(topics.getWindow().getDecorView(), "发型分享");
        topics.findViewById(R.id.my_create).performClick();
        // The texts read after switching to the created tab must contain both titles, so both
        // tabs' lists are still in the view tree.
        texts = MineScreens.shown(topics.getWindow().getDecorView(), "手账交流");
        System.out.println("SCREEN MyTopicActivity " + texts);
        assertTrue(texts.toString(), texts.contains("手账交流") && texts.contains("发型分享"));

        // a followed topic's 取消关注, confirmed, unfollows it
        int follows = store.find("topic_focus", "userid", uid).size();
        topics.findViewById(R.id.my_focus).performClick();
        MineScreens.shown(topics.getWindow().getDecorView(), "取消关注");
        // findViewById returns the first matching view, so this taps the button of the first topic
        // in the view tree.
        StandIn.tap(topics.findViewById(R.id.my_focus_topic_btn_container));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        StandIn.waitFor(() -> store.find("topic_focus", "userid", uid).size() < follows);
        assertEquals(follows - 1, store.find("topic_focus", "userid", uid).size());
    }

    @Test
    public void myCollectionListsCollectedPosts() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        JSONObject other = store.addUser(new JSONObject().put("nickname", "阿花"));
        String post = store.insert("posts", new JSONObject().put("userid", other.getString("userid")).put("type", 2)
                .put("content", "三分钟学会编发")).getString("id");
        store.insert("collections", new JSONObject().put("post_id", post).put("userid", uid));

        Activity collection = MineScreens.fromTab(R.id.mine_index_my_collection_layout);
        assertTrue(String.valueOf(collection), collection instanceof MyCollectionActivity);
        List<String> texts = MineScreens.shown(collection.getWindow().getDecorView(), "三分钟学会编发");
        System.out.println("SCREEN MyCollectionActivity " + texts);
        assertTrue(texts.toString(), texts.contains("三分钟学会编发"));
    }

    @Test
    public void myGroupsAreListed() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        String group = store.insert("groups", new JSONObject().put("name", "读书会").put("userid", uid)).getString("id");
        store.insert("group_members", new JSONObject().put("group_id", group).put("userid", uid));

        // as the group-create error screen opens it when the user already has groups
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineGroupActivity.class);
        // The "from_build" value under INTENT_KEY_FROM opens the screen the way the group-create
        // error screen does.
        intent.putExtra(MineGroupActivity.INTENT_KEY_FROM, "from_build");
        Activity groups = Robolectric.buildActivity(MineGroupActivity.class, intent).setup().get();
        List<String> texts = MineScreens.shown(groups.getWindow().getDecorView(), "读书会");
        System.out.println("SCREEN MineGroupActivity " + texts);
        assertTrue(texts.toString(), texts.contains("读书会"));

        // the group is dismissed: a refetch of its info (as a member's join notice asks) keeps its row as it was
        MineGroupEntity entity = MineGroupModel.getInstance(groups).getGroupInfo(group);
        store.remove("groups", group);
        // Either callback sets the flag, so the wait ends on success or on failure.
        final AtomicBoolean done = new AtomicBoolean();
        entity.getGroupInfoFromNetWork(groups, new MineGroupEntity.Callback() {
            @Override
            public void onSucc(GroupInfo info) {
                done.set(true);
            }

            @Override
            public void onFail(int statusCode) {
                done.set(true);
            }
        });
        StandIn.waitFor(done::get);
        assertEquals("读书会", entity.getGroupName());
        // One member, from the single group_members row seeded for me.
        assertEquals(1, entity.getMemberNum());
    }
}
