/*
 * Checks the friend picker that post editors open for @-mentions, built straight from an Intent
 * rather than reached through the tab. Friends are seeded with MineFriendActivityTest.friend,
 * which writes both directions of the friendship. One test ticks a friend, submits, and reads the
 * result the picker finishes with. The other ticks eleven friends and expects the eleventh to be
 * refused with a toast.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obrabex.libs.addressBook.AddressBookData;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.mine.MineScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Friends picked on the other parts' screens: the @-friends list that the post editors open. */
@RunWith(RobolectricTestRunner.class)
public class FriendPickersTest {

    @Rule public StandIn standIn = new StandIn();

    @Test
    public void aFriendPickedToMentionGoesBackToTheEditor() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        // The package-private helper from MineFriendActivityTest, so the friendship exists in both
        // directions as the picker expects.
        JSONObject amy = MineFriendActivityTest.friend(standIn.server().store(), uid, "Amy", "爱旅行");

        // as the post editor opens it, with no one mentioned yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineAtFriendsIndexActivity.class);
        Activity pick = Robolectric.buildActivity(MineAtFriendsIndexActivity.class, intent).setup().get();
        List<String> texts = MineScreens.shown(pick.getWindow().getDecorView(), "Amy");
        System.out.println("SCREEN MineAtFriendsIndexActivity " + texts);
        CheckBox box = null;
        // Keeps the last touchable with the checkbox id; only Amy is listed, so that is her box.
        // If none matched, box stays null and the click throws.
        for (View v : pick.getWindow().getDecorView().getTouchables()) {
            box = v.getId() == R.id.common_addressbook_item_checkbox ? (CheckBox) v : box;
        }
        box.performClick();
        pick.findViewById(R.id.mine_at_friends_index_submit).performClick();

        // Submitting finishes the picker at once; no wait is needed before checking the result.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The list under "at_friends_list" holds user ids, not names.
        assertEquals(amy.getString("userid"), shadowOf(pick).getResultIntent().getStringArrayListExtra("at_friends_list").get(0));
    }

    @Test
    public void anEleventhFriendToMentionStaysUnchecked() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        for (int i = 0; i < 11; i++) {
            MineFriendActivityTest.friend(standIn.server().store(), uid, "Amy" + i, "爱旅行");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineAtFriendsIndexActivity.class);
        Activity pick = Robolectric.buildActivity(MineAtFriendsIndexActivity.class, intent).setup().get();
        MineScreens.shown(pick.getWindow().getDecorView(), "Amy0");
        // Only the first rows need to be laid out; each box below is reached through the adapter
        // instead.
        ListView list = (ListView) pick.findViewById(R.id.mine_at_friends_index_listview);

        // ten friends is the most a post can mention; the eleventh tap is refused
        CheckBox box = null;
        // Stops after eleven clicks or at the end of the list, whichever comes first. Items that
        // are not AddressBookData are skipped and do not count.
        for (int i = 0, checked = 0; checked < 11 && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AddressBookData) {
                // getView with a null convertView makes a fresh row for position i, so rows that
                // are off screen are clicked as well.
                box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.common_addressbook_item_checkbox);
                box.performClick();
                checked++;
            }
        }
        assertEquals("你已经选择了10位好友啦~", ShadowToast.getTextOfLatestToast());
        // After the loop, box is the eleventh one clicked; it must stay unchecked once the toast
        // shows.
        assertFalse(box.isChecked());
    }
}
