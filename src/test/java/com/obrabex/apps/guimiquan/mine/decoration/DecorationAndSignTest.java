/*
 * Covers the decoration screens and the sign-in page, driven as a user reaches them from the tab,
 * with outcomes checked both on screen and in the server's store. The first test picks a
 * background from the library, sets it, checks that the stored user row and the app's profile
 * model agree, then opens "my backgrounds". The other two tests sign once per day and open the
 * lucky bag. Both read the user's row again after each action, since the server updates it on its
 * own thread.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.MineScreens;
import com.obrabex.apps.guimiquan.mine.achievement.SignActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.Store;

/** Decorations (the background library, a background's detail, my backgrounds) and the sign-in page, from the tab. */
@RunWith(RobolectricTestRunner.class)
public class DecorationAndSignTest {

    @Rule public StandIn standIn = new StandIn();

    /**
     * Looked up again on each call, so asserts see the row as the server last wrote it, not a
     * copy.
     */
    private JSONObject row() {
        return standIn.server().store().first("users", "phone", StandIn.PHONE);
    }

    @Test
    public void aBackgroundIsChosenAndSetAsMine() throws Exception {
        MineScreens.signIn(standIn);
        Activity library = MineScreens.fromTab(R.id.mine_index_decorate_background_btn);
        assertTrue(String.valueOf(library), library instanceof BackgroundActivity);
        // Wait for 樱花, then check that other entries came with it.
        List<String> texts = MineScreens.shown(library.getWindow().getDecorView(), "樱花");
        System.out.println("SCREEN BackgroundActivity " + texts);
        assertTrue(texts.toString(), texts.contains("海边") && texts.contains("星空"));

        // ScrollGridView wraps the grid; its adapter is reached through getRefreshableView.
        GridView grid = ((ScrollGridView) library.findViewById(R.id.background_gridview)).getRefreshableView();
        // Stays -1 if no BackgroundItemEntity is titled 樱花; the loop keeps the last matching
        // position.
        int cherry = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cherry = grid.getAdapter().getItem(i) instanceof BackgroundItemEntity
                    && "樱花".equals(((BackgroundItemEntity) grid.getAdapter().getItem(i)).getTitle()) ? i : cherry;
        }
        // Clicks by adapter position, so the row need not be on screen.
        shadowOf(grid).performItemClick(cherry);
        Activity detail = StandIn.next(library);
        assertTrue(String.valueOf(detail), detail instanceof BackgroundDetailActivity);
        texts = MineScreens.shown(detail.getWindow().getDecorView(), "春天的粉色樱花");
        System.out.println("SCREEN BackgroundDetailActivity " + texts);
        detail.findViewById(R.id.operation_btn).performClick();
        // Read from the store by title, because the app sets the background by this id.
        String cherryId = standIn.server().store().first("backgrounds", "title", "樱花").getString("id");
        // the server keeps it, and the app's own profile takes it once the answer is back
        StandIn.waitFor(() -> cherryId.equals(MineInfoModel.instance().getBackgroundId()));
        assertEquals(cherryId, row().optString("background_id"));
        assertEquals(cherryId, MineInfoModel.instance().getBackgroundId());

        // The bar's right button on the library opens my backgrounds.
        library.findViewById(R.id.btn_bar_right).performClick();
        Activity mine = StandIn.next(library);
        assertTrue(String.valueOf(mine), mine instanceof BackgroundMineActivity);
        texts = MineScreens.shown(mine.getWindow().getDecorView(), "樱花");
        System.out.println("SCREEN BackgroundMineActivity " + texts);
        // 星空 must be absent, so this list holds only backgrounds the user set, not the whole
        // library.
        assertTrue(texts.toString(), texts.contains("樱花") && !texts.contains("星空"));
    }

    @Test
    public void aSignInPraysOnceADay() throws Exception {
        MineScreens.signIn(standIn);
        Activity sign = MineScreens.fromTab(R.id.mine_index_sign_layout);
        assertTrue(String.valueOf(sign), sign instanceof SignActivity);
        // Wait for the "not signed" tip to make sure today's state has loaded before signing.
        List<String> texts = MineScreens.shown(sign.getWindow().getDecorView(), sign.getString(R.string.g_sign_top_tip_not_sign_txt));
        System.out.println("SCREEN SignActivity " + texts);
        assertTrue(texts.toString(), texts.contains(sign.getString(R.string.g_sign_top_tip_not_sign_txt)));

        // Signing is done by tapping the centre god's text.
        sign.findViewById(R.id.g_sign_center_god_bottom_txt).performClick();
        // Poll until the sign row is stored, then wait for the screen to switch to its "signed"
        // tip.
        StandIn.waitFor(() -> !standIn.server().store().find("signs", "userid", row().optString("userid")).isEmpty());
        texts = MineScreens.shown(sign.getWindow().getDecorView(), sign.getString(R.string.g_sign_top_tip_signed_txt));
        System.out.println("SCREEN SignActivity " + texts);
        assertTrue(texts.toString(), texts.contains(sign.getString(R.string.g_sign_top_tip_signed_txt)));
        // One sign from the signed-in user's starting row leaves rp at 10 and coin at 5.
        assertEquals(10, row().optInt("rp"));
        assertEquals(5, row().optInt("coin"));

        sign.findViewById(R.id.g_sign_left_god_bottom_txt).performClick();
        // Checked right after the click with no wait, so the second sign is refused on the screen
        // itself, with this toast.
        assertEquals("你今天已签到过~", ShadowToast.getTextOfLatestToast());
        // Still one sign row: the refused tap sent nothing the server kept.
        assertEquals(1, standIn.server().store().find("signs", "userid", row().optString("userid")).size());
    }

    @Test
    public void aFullRpOpensTheLuckyBagAndAMissedDayClearsIt() throws Exception {
        JSONObject user = MineScreens.signIn(standIn);
        Store store = standIn.server().store();
        // Now minus 86400000 ms (one day), formatted yyyy-MM-dd in the default time zone, so the
        // streak is unbroken when the screen opens.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        store.insert("signs", new JSONObject().put("userid", user.getString("userid")).put("day", yesterday).put("god_id", 1));
        // rp 100 is the full mark the screen shows as 人品:100/100.
        store.update("users", user.getString("id"), new JSONObject().put("rp", 100).put("coin", 7));

        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        List<String> texts = MineScreens.shown(sign.getWindow().getDecorView(), "人品:100/100");
        System.out.println("SCREEN SignActivity " + texts);
        sign.findViewById(R.id.g_sign_luckbag_img).performClick();
        // Opening the bag takes coin from 7 to 27 and resets rp from 100 to 0.
        StandIn.waitFor(() -> row().optInt("coin") == 27);
        assertEquals(27, row().optInt("coin"));
        assertEquals(0, row().optInt("rp"));

        // rp is set back to 50, and the last sign moves three days back, leaving whole days
        // unsigned.
        store.update("users", user.getString("id"), new JSONObject().put("rp", 50));
        String longAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        store.update("signs", store.find("signs", "userid", user.getString("userid")).get(0).getString("id"),
                new JSONObject().put("day", longAgo));
        sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The reopened screen shows 人品:0/100 although the row says 50: a missed day clears rp on
        // display. The stored rp is not checked.
        texts = MineScreens.shown(sign.getWindow().getDecorView(), "人品:0/100");
        assertTrue(texts.toString(), texts.contains("人品:0/100"));
    }
}
