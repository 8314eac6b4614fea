/*
 * Covers the "my friends" screen reached from the tab: listing, setting a remark, deleting a
 * friend, and searching. The friend helper seeds a user plus the two friend rows, and
 * FriendPickersTest shares it. longPress finds a friend's adapter row by name and calls the list's
 * long-press listener to bring up the menu dialog. Each step waits on the screen's texts or on a
 * toast, because requests are answered off the test thread. Results are then checked in the
 * server's store.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.mine.MineScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** My friends: the list the tab's entry opens, a friend's remark set and another friend deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class MineFriendActivityTest {

    @Rule public StandIn standIn = new StandIn();

    /** Adds a user who is the signed-in user's friend (both rows, as agreeing to a request adds them). */
    static JSONObject friend(Store store, String uid, String name, String about) throws Exception {
        // addUser returns the new user's row with its generated "userid".
        JSONObject other = store.addUser(new JSONObject().put("nickname", name).put("about", about));
        // One row per direction. The delete test checks that the signed-in user's side is gone.
        store.insert("friends", new JSONObject().put("userid", uid).put("friend_id", other.getString("userid")));
        store.insert("friends", new JSONObject().put("userid", other.getString("userid")).put("friend_id", uid));
        return other;
    }

    /** Long-presses the row of the friend of that name. */
    private static void longPress(ListView list, String name) {
        // Stays -1 if no TalkableItemEntity has that name; a later match overwrites an earlier
        // one.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            row = item instanceof com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity
                    && name.equals(((com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity) item).getName()) ? i : row;
        }
        // The listener is called directly with a null view. The position passed is the adapter
        // index plus getHeaderViewsCount(), and the id is the index itself.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row + list.getHeaderViewsCount(), row);
    }

    @Test
    public void friendsAreListedAndOneIsDeleted() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        String amy = friend(store, uid, "Amy", "爱旅行").getString("userid");
        JSONObject bella = friend(store, uid, "Bella", "爱画画");

        Activity friends = MineScreens.fromTab(R.id.mine_index_my_friends_layout);
        assertTrue(String.valueOf(friends), friends instanceof MineFriendActivity);
        // Bella is awaited, and Amy and Bella's about text are then checked as well.
        List<String> texts = MineScreens.shown(friends.getWindow().getDecorView(), "Bella");
        System.out.println("SCREEN MineFriendActivity " + texts);
        assertTrue(texts.toString(), texts.contains("Amy") && texts.contains("爱画画"));

        ListView list = (ListView) friends.findViewById(R.id.cfl_mine_friend_index);
        // a remark for Amy (menu's first item) shows in the open list, also once the main
        // screen's friend sync (2 s after its start) has renewed the friends kept on the phone
        Object listed = MineFriendModel.instance().getFriendInfo(amy);
        // Three seconds on the clock is past the sync's 2 s delay, so the sync is posted and run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        StandIn.waitFor(() -> MineFriendModel.instance().getFriendInfo(amy) != listed);
        longPress(list, "Amy");
        // The menu is the latest dialog; its item is clicked by position.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gmq_menu_dialog_listview)).performItemClick(0);
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_edit_view)).setText("艾米同桌");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        // The toast comes when the server answers; the list is redrawn afterwards, so it is waited
        // on separately.
        StandIn.waitFor(() -> "备注名已修改".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor(() -> StandIn.texts(friends.getWindow().getDecorView()).contains("艾米同桌"));
        texts = StandIn.texts(friends.getWindow().getDecorView());
        // The remark replaces the name in the row; Amy must no longer show.
        assertTrue(texts.toString(), texts.contains("艾米同桌") && !texts.contains("Amy"));

        longPress(list, "Bella");
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gmq_menu_dialog_listview);
        // Item 1 is delete, and it only takes effect after the confirm dialog's OK.
        shadowOf(menu).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        StandIn.waitFor(() -> !StandIn.texts(friends.getWindow().getDecorView()).contains("Bella"));

        texts = StandIn.texts(friends.getWindow().getDecorView());
        System.out.println("SCREEN MineFriendActivity " + texts);
        assertFalse(texts.toString(), texts.contains("Bella"));
        assertEquals(friends.getString(R.string.mine_friend_notice_tip_delete_success), ShadowToast.getTextOfLatestToast());
        // No row names Bella as a friend any more.
        assertTrue(store.find("friends", "friend_id", bella.getString("userid")).isEmpty());
        // Only Amy's row is left on the signed-in user's side.
        assertEquals(1, store.find("friends", "userid", uid).size());
    }

    @Test
    public void aSearchTypedUpToABracketShowsTheFriend() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        // A name with a bracket, which the search must match literally.
        friend(standIn.server().store(), uid, "Tom(老同学)", "爱跑步");

        Activity friends = MineScreens.fromTab(R.id.mine_index_my_friends_layout);
        MineScreens.shown(friends.getWindow().getDecorView(), "Tom(老同学)");
        ((android.widget.EditText) friends.findViewById(R.id.cfl_mine_friend_search_edt)).setText("Tom(");
        // The result count text is shown once the search has run.
        List<String> texts = MineScreens.shown(friends.getWindow().getDecorView(), "共搜索到1位蜜友");
        // Matched by prefix, as the row's text may carry more after the name.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Tom(老同学)")));
    }
}
