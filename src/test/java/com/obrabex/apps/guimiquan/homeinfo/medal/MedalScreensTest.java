/*
 * Checks the medal screens against the StandIn rule's server in three parts: the signed-in user's
 * grid and detail pages, another user's medals opened from her profile, and a detail page opened
 * by medal id or by link. Screens are reached by building an activity or clicking a grid cell, and
 * StandIn.next returns the screen each click started. Results are read from the TextViews the
 * detail page fills and from the Store records that claiming a reward writes.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalDetailActivity;
import com.obrabex.apps.guimiquan.homeinfo.medal.my.MyMedalActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.zone.ProfileScreens;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Medals against the stand-in: mine (from the "me" tab) with the one my first post gave me, its
 * reward taken on its detail page, my own medals' page; another user's medals from her home page;
 * a medal's detail opened by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Store store() {
        return standIn.server().store();
    }

    /** Clicks the grid's cell that shows title, as a tap on it would. */
    private static void tap(Activity activity, int gridId, String title) {
        // Cells are built fresh from the adapter with getView, so a cell that is off screen is
        // still found.
        GridView grid = ((ScrollGridView) activity.findViewById(gridId)).getRefreshableView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Only cells tagged with a MedalView can match. The first whose shown texts contain
            // the title is clicked, with its index passed as both position and id.
            if (cell.getTag() instanceof MedalView && ProfileScreens.shown(cell).contains(title)) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        // Reaching here means no medal cell shows the title, and the failure names it.
        throw new AssertionError("no cell " + title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myMedalsRewardAndMyOwnPage() throws Exception {
        ProfileScreens.freshTips();
        JSONObject me = standIn.signIn();
        // One post of type 2 by this user earns the first medal and counts toward the progress
        // shown below: 1 posted, 9 more to go.
        store().insert("posts", new JSONObject().put("userid", me.getString("userid")).put("type", 2).put("content", "第一帖"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MedalMineActivity medals = Robolectric.buildActivity(MedalMineActivity.class,
                new Intent().setClass(from, MedalMineActivity.class)).setup().get();
        // medalList fills only once the server answers, so waiting for it keeps the adapter from
        // being read empty.
        StandIn.waitFor(() -> medals.medalList.size() > 0);
        GridView grid = ((ScrollGridView) medals.findViewById(R.id.my_medal_gv)).getRefreshableView();
        // Adapter position 0 is a header whose count must equal the number of medal records in the
        // Store.
        View header = grid.getAdapter().getView(0, null, grid);
        assertEquals("所有勋章（" + store().list("medals").size() + "）",
                ((TextView) header.findViewById(R.id.medal_all_medals_tv)).getText().toString());

        // a medal not yet got tells how far I am
        tap(medals, R.id.my_medal_gv, "妙笔生花");
        // A medal not yet earned shows its progress in medal_tip and a plain reward label with no
        // claim wording.
        MedalDetailActivity notYet = (MedalDetailActivity) StandIn.next(medals);
        assertEquals("已发表1篇，还差9篇", text(notYet, R.id.medal_tip));
        assertEquals("奖励  30积分", text(notYet, R.id.medal_reward));

        tap(medals, R.id.my_medal_gv, "初来乍到");
        MedalDetailActivity got = (MedalDetailActivity) StandIn.next(medals);
        // An earned, unclaimed medal shows the claim label. Clicking it should add 5 to the user's
        // coin and set reward to 1 on the user_medals record.
        assertEquals("领取奖励  5积分", text(got, R.id.medal_reward));
        got.findViewById(R.id.medal_reward).performClick();
        StandIn.waitFor(() -> text(got, R.id.medal_reward).startsWith("已领取"));
        assertEquals("已领取奖励  5积分", text(got, R.id.medal_reward));
        assertEquals("恭喜你领取奖励5积分！继续加油哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(5, store().get("users", me.getString("id")).optInt("coin"));
        assertEquals(1, store().first("user_medals", "userid", me.getString("userid")).optInt("reward"));

        // The header's half area opens MyMedalActivity. Its title count arrives with the server
        // answer, hence the wait for the opening bracket.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.medal_item_half_ll).performClick();
        MyMedalActivity mine = (MyMedalActivity) StandIn.next(medals);
        StandIn.waitFor(() -> text(mine, R.id.tv_header_title).contains("（"));
        assertEquals("我的勋章（1）", text(mine, R.id.tv_header_title));
        tap(mine, R.id.mMedalGridView, "初来乍到");
        // The claimed state shows again when the same medal is opened from this page.
        assertEquals("已领取奖励  5积分", text(StandIn.next(mine), R.id.medal_reward));
    }

    @Test
    public void herMedalsFromHerPageAndDetailById() throws Exception {
        standIn.signIn();
        // The userid of the user nicknamed 莉莉 opens her zone, and her user_medals records give the
        // count the header must show.
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        ZoneActivity zone = ProfileScreens.openZone(lily);
        // The third tab of her profile starts MedalPersonActivity with her medals.
        StandIn.tap(zone.findViewById(R.id.personal_tab_number3));
        MedalPersonActivity medals = (MedalPersonActivity) StandIn.next(zone);
        StandIn.waitFor(() -> medals.medalList.size() > 0);
        GridView grid = ((ScrollGridView) medals.findViewById(R.id.my_medal_gv)).getRefreshableView();
        TextView count = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.all_medals_textview);
        assertEquals("她获得的勋章（" + store().find("user_medals", "userid", lily).size() + "）", count.getText().toString());

        tap(medals, R.id.my_medal_gv, "初来乍到");
        MedalDetailActivity detail = (MedalDetailActivity) StandIn.next(medals);
        // On another user's medal the reward text appears in medal_tip, and the claim control is
        // hidden.
        assertEquals("奖励  5积分", text(detail, R.id.medal_tip));
        assertTrue(detail.findViewById(R.id.medal_reward).getVisibility() != View.VISIBLE);

        String id = store().first("medals", "title", "圈子达人").getString("id");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startMineMedal opens the detail with only the medal id. The name comes from the server,
        // so the test waits for it before reading the other fields.
        MineFacade.startMineMedal(from, id);
        MedalDetailActivity byId = (MedalDetailActivity) StandIn.next(from);
        StandIn.waitFor(() -> "圈子达人".equals(text(byId, R.id.medal_name)));
        assertEquals("关注3个圈子即可获得", text(byId, R.id.medal_desc));
        // For this medal the reward control reads as a shortcut label instead of a reward amount.
        assertEquals("发现热门圈子", text(byId, R.id.medal_reward));

        // a medal link without the uid: no medal to show, the page opens empty
        LinkFactory.execute(from, "gmq://medal_detail?id=" + id);
        assertEquals("勋章详情", text(StandIn.next(from), R.id.head_title));
    }
}
