/*
 * Drives the user's live list screen end to end through Robolectric. It covers opening the list
 * from her zone, the detail of a playback with its single video, a room closed on the server after
 * the list loaded, and a first page that fails. Rows are located by text through find, which
 * forces the ListView to lay out each position in turn; row then narrows the match to the view
 * that takes the click. Server data is read and changed through the store of the StandIn rule,
 * both to look up the anchor and to close a room behind the screen.
 */
package com.obrabex.apps.guimiquan.live.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.video.play.VideoFullScreenActivity;
import com.obrabex.apps.guimiquan.zone.ProfileScreens;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A user's lives and playbacks, opened from her zone (or the "me" tab) against the stand-in; a
 * playback's detail shows its video alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {

    /**
     * JUnit requires a rule field to be public; every test reaches the server and its store
     * through this one.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsHerLiveAndPlaybackAndOpensThePlayback() throws Exception {
        standIn.signIn();
        ZoneActivity zone = ProfileScreens.openZone(anchorId());
        StandIn.waitFor(() -> StandIn.texts(zone.getWindow().getDecorView()).contains("她的直播"));
        assertTrue(StandIn.texts(zone.getWindow().getDecorView()).contains("直播中"));
        zone.findViewById(R.id.zone_live_live).performClick();
        // The cast fails the test if the zone started anything but the live list.
        LiveListActivity activity = (LiveListActivity) StandIn.next(zone);
        // Both rows arrive asynchronously, so the test waits for the playback and the live before
        // reading either.
        StandIn.waitFor(() -> find(activity, "周末化妆小课堂") != null && find(activity, "晚上好，聊聊护肤") != null);

        assertTrue(StandIn.texts(activity.getWindow().getDecorView()).contains("她的直播"));
        // The live row's texts are printed on failure, so a missing name, state or viewer count
        // shows what the row held instead.
        List<String> live = StandIn.texts(row(activity, "晚上好，聊聊护肤"));
        assertTrue(live.toString(), live.containsAll(java.util.Arrays.asList("小鹿主播", "直播中", "0人观看")));
        assertEquals(View.GONE, activity.findViewById(R.id.createBtn).getVisibility());

        row(activity, "周末化妆小课堂").performClick();
        Activity detail = StandIn.next(activity);
        assertTrue(detail instanceof GmsDetailActivity);
        // The duration text marks that the detail has filled in its video.
        StandIn.waitFor(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("30:00"));
        // the playback's video alone, no empty boxes of other kinds: its full screen button plays it
        List<View> fullScreen = shown(detail.getWindow().getDecorView(), R.id.videoitem_iv_fullscreen);
        // findViewById would return the first match even when it is hidden, so shown counts only
        // visible buttons; exactly one means no second video box is on screen.
        assertEquals(1, fullScreen.size());
        assertFalse(detail.findViewById(R.id.vote_item_view).isShown());
        fullScreen.get(0).performClick();
        Activity player = StandIn.next(detail);
        assertTrue(player instanceof VideoFullScreenActivity);
        assertTrue(StandIn.texts(player.getWindow().getDecorView()).contains("30:00"));
    }

    /** The shown views under view with that id. */
    private static List<View> shown(View view, int id) {
        List<View> found = new java.util.ArrayList<View>();
        // isShown also needs every ancestor visible, so a matching view inside a hidden container
        // is left out.
        if (view.isShown() && view.getId() == id) {
            found.add(view);
        }
        // The instanceof test sits in the loop condition, so a leaf runs no iterations; the walk
        // is depth first, with a parent listed before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    @Test
    public void aLiveThatEndedMeanwhileIsDroppedWithATip() throws Exception {
        standIn.signIn();
        LiveListActivity activity = open(anchorId());
        StandIn.waitFor(() -> find(activity, "晚上好，聊聊护肤") != null);
        // The room is closed only in the store after the list has loaded, so its row is still on
        // screen when it is clicked.
        JSONObject room = standIn.server().store().first("live_rooms", "title", "晚上好，聊聊护肤");
        standIn.server().store().update("live_rooms", room.getString("id"), new JSONObject().put("isClosed", 1));

        row(activity, "晚上好，聊聊护肤").performClick();
        // ShadowToast keeps the latest toast shown; any toast ends the wait.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("来晚啦，直播已经结束了", ShadowToast.getTextOfLatestToast());
        // The ended live's row is dropped from the list while the playback stays.
        assertEquals(null, find(activity, "晚上好，聊聊护肤"));
        assertTrue(find(activity, "周末化妆小课堂") != null);
    }

    @Test
    public void failedFirstPageShowsTheErrorTipWithRetry() throws Exception {
        // Stopping the server before the screen opens makes the very first page request fail.
        standIn.server().stop();
        LiveListActivity activity = open(anchorId());
        View retry = activity.findViewById(R.id.pageDataTipsLy)
                .findViewById(R.id.layout_include_page_data_tips_action_btn);
        StandIn.waitFor(retry::isShown);

        assertTrue(retry.isShown());
    }

    private String anchorId() throws Exception {
        // Looks the anchor up by nickname in the users table and returns its userid column, the
        // value the uid extra carries.
        return standIn.server().store().first("users", "nickname", "小鹿主播").getString("userid");
    }

    private static LiveListActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class);
        intent.putExtra("uid", uid);
        // setup takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(LiveListActivity.class, intent).setup().get();
    }

    /** The list row that shows text, scrolled into view. */
    public static View row(LiveListActivity activity, String text) {
        View row = find(activity, text);
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        return clickable(row);
    }

    /** The list row that shows text, or null (the list is scrolled through to find it). */
    public static View find(LiveListActivity activity, String text) {
        // getRefreshableView gives the ListView inside ScrollListView; positions and the adapter
        // count are that ListView's.
        ListView list = ((ScrollListView) activity.findViewById(R.id.listView)).getRefreshableView();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // A ListView holds views only for the positions on screen. Each position is therefore
            // selected, then the list is measured and laid out at its current size right away,
            // without running the looper, so that the row exists.
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            // Child indexes count from the first visible position: position 5 with 3 first visible
            // is child 2. The result is null if the row is still off screen.
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            if (child != null && StandIn.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // A row with its own listener, or a leaf view, is taken as it is.
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (!(child instanceof TextView) && child instanceof ViewGroup) {
                // The search goes depth first into nested groups. A result counts only if it
                // really has a listener, because clickable hands back its argument when nothing
                // deeper has one.
                View found = clickable(child);
                if (found.hasOnClickListeners()) {
                    return found;
                }
            }
        }
        // No inner view takes clicks, so the row itself is returned.
        return view;
    }
}
