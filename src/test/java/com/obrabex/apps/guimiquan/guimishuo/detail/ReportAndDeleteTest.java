package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.task.CfgMgr;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.Store;

/**
 * Reporting a post and a reply (a second report of the same post is refused; a report menu asked
 * for before the settings came shows once they come; a report the server refuses is no success),
 * and deleting one's own post from its detail, which takes it out of the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAndDeleteTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void reportAPostAndAReply() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        JSONObject photo = store.first("posts", "content", "新买的面霜，晒一下");
        // the main screen loads the settings that the report menus list their reasons from
        Robolectric.buildActivity(MainActivity.class).setup();
        FeedScreens.settingsLoaded();
        GmsDetailActivity detail = GmsDetailActivityTest.open(photo.getString("id"));
        ListView list = ((TouchHideInputListView) detail.findViewById(R.id.listView_id)).getRefreshableView();
        // The seeded reply must be showing before the long-press further down can find its row.
        StandIn.waitFor(() -> FeedScreens.rowShowing(list, "看起来很好用！") != null);

        // StandIn.tap fails if the more button is hidden or empty, instead of clicking something
        // the user could not reach.
        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("举报");
        StandIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(StandIn.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("广告", "色情", "其他")));
        FeedScreens.chooseDialogItem("广告");
        StandIn.waitFor(() -> store.first("reports", "target", photo.getString("id")) != null);
        JSONObject report = store.first("reports", "target", photo.getString("id"));
        // A post's report is stored with kind thread and type "1" for the first reason 广告, under
        // the signed-in user.
        assertEquals("thread", report.getString("kind"));
        assertEquals("1", report.getString("type"));
        assertEquals(me.getString("userid"), report.getString("userid"));
        StandIn.waitFor(() -> "举报成功".equals(FeedScreens.lastTip()));
        assertEquals("举报成功", FeedScreens.lastTip());
        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("举报");
        FeedScreens.chooseDialogItem("其他");
        // A second report of the same post with another reason ends in this tip, and the store
        // still holds one report for it.
        StandIn.waitFor(() -> "你已经举报过了".equals(FeedScreens.lastTip()));
        assertEquals("你已经举报过了", FeedScreens.lastTip());
        assertEquals(1, store.find("reports", "target", photo.getString("id")).size());

        JSONObject seeded = store.first("replies", "content", "看起来很好用！");
        // Long-pressing the reply's content opens its menu dialog; idle lets the dialog show
        // before an item is chosen.
        FeedScreens.rowShowing(list, "看起来很好用！").findViewById(R.id.gms_detail_content).performLongClick();
        FeedScreens.idle();
        FeedScreens.chooseDialogItem("举报");
        StandIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        FeedScreens.chooseDialogItem("色情");
        StandIn.waitFor(() -> store.first("reports", "target", seeded.getString("id")) != null);
        // A reply's report is stored with kind post, and 色情, the second reason, as type "2".
        assertEquals("post", store.first("reports", "target", seeded.getString("id")).getString("kind"));
        assertEquals("2", store.first("reports", "target", seeded.getString("id")).getString("type"));
    }

    @Test
    public void theMenuWaitsForTheSettingsAndARefusedReportIsNoSuccess() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        Store store = standIn.server().store();
        JSONObject photo = store.first("posts", "content", "新买的面霜，晒一下");
        // a new start of the app: the settings come only when the report asks for them
        StandIn.setStatic(BackendCfgCenter.class, "_instance", null);
        StandIn.setStatic(CfgMgr.class, "_instance", null);
        GmsDetailActivity detail = GmsDetailActivityTest.open(photo.getString("id"));
        StandIn.waitFor(() -> FeedScreens.texts(detail).contains("新买的面霜，晒一下"));

        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("举报");
        // The reason dialog appearing at all shows the menu waited for the settings it fetched on
        // demand.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("广告", "色情", "其他")));
        // the post is deleted meanwhile, so the server refuses the report
        store.update("posts", photo.getString("id"), new JSONObject().put("deleted", 1));
        FeedScreens.chooseDialogItem("广告");
        // Waiting for any tip starting with 举报 ends on success or failure alike, so the assertion
        // below tells them apart.
        StandIn.waitFor(() -> FeedScreens.lastTip() != null && FeedScreens.lastTip().startsWith("举报"));
        assertEquals("举报失败", FeedScreens.lastTip());
        assertNull(store.first("reports", "target", photo.getString("id")));
    }

    @Test
    public void aDeletedPostLeavesTheStream() throws Exception {
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        // A post by the signed-in user, so its detail menu offers 删除.
        standIn.server().store().insert("posts", new JSONObject().put("userid", me.getString("userid")).put("type", 2)
                .put("fid", "3").put("content", "发错了，要删掉"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gms_tab_new).performClick();
        ListView newest = null;
        // The newest list sits in a child fragment of one of the main screen's tab fragments, so
        // both levels are searched.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof com.obrabex.apps.guimiquan.guimishuo.newest.GmsNewFragment) {
                    newest = ((com.obrabex.apps.guimiquan.guimishuo.newest.GmsNewFragment) page).getListView().getRefreshableView();
                }
            }
        }
        // A final copy of newest, for use in the lambdas below.
        ListView list = newest;
        StandIn.waitFor(() -> FeedScreens.rowShowing(list, "发错了，要删掉") != null);
        android.view.View row = FeedScreens.rowShowing(list, "发错了，要删掉");
        list.performItemClick(row, list.getPositionForView(row), 0);
        GmsDetailActivity detail = (GmsDetailActivity) StandIn.next(main);
        StandIn.waitFor(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("发错了，要删掉"));

        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("删除");
        FeedScreens.confirm();
        // The method reference serves as the Callable<Boolean>; the detail finishing marks the
        // delete as done.
        StandIn.waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        // the detail's result comes back to the stream (thread_del.json itself is the "me" part's path)
        org.robolectric.shadows.ShadowActivity shown = org.robolectric.Shadows.shadowOf(detail);
        // The detail's result code and data are handed to the main screen as the answer to the
        // detail's intent, so its result handling can take the post out of the stream.
        org.robolectric.Shadows.shadowOf(main).receiveResult(detail.getIntent(), shown.getResultCode(), shown.getResultIntent());
        FeedScreens.idle();
        // After idle, the deleted post's row must no longer show in the newest list.
        assertNull(FeedScreens.rowShowing(list, "发错了，要删掉"));
    }
}
