/*
 * Exercises the hairstyle screens for a signed-in user, reading the server's styles and collect
 * rows through the StandIn store. openStreet waits for four hot styles before any test runs. The
 * grid helpers unwrap a ScrollGridView. titles keeps only the HairstyleItemEntity items, skipping
 * header cells. open counts only those items to reach the index-th style. head builds the grid's
 * first cell to reach the buttons above the styles.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hairstyle street (Find → 发型街) against the stand-in: the hottest styles; a category, a
 * style's detail and its collecting; the search; the three-step test and the styles it
 * recommends; a search without a word shows its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class HairstyleSetActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The signed-in account; its userid is how the collect rows stored for it are found.
     */
    private JSONObject user;
    private HairstyleSetActivity street;

    @Before
    public void openStreet() throws Exception {
        user = standIn.signIn();
        street = Robolectric.buildActivity(HairstyleSetActivity.class).setup().get();
        // The first test checks these four hot titles in order.
        StandIn.waitFor(() -> titles(street, R.id.hot_grid_view).size() == 4);
    }

    @Test
    public void aCategorysStyleIsOpenedAndCollected() throws Exception {
        assertEquals(Arrays.asList("清爽短发", "齐肩中发", "大波浪长发", "空气刘海长发"), titles(street, R.id.hot_grid_view));

        // The button comes from a fresh getView of the first cell, not from the laid-out grid; the
        // test relies on that copy's click starting the category screen.
        head(R.id.long_hair).performClick();
        Activity category = StandIn.next(street);
        StandIn.waitFor(() -> titles(category, R.id.gridView).size() == 2);
        // The category lists its two long styles in an order different from the hot grid's.
        assertEquals(Arrays.asList("空气刘海长发", "大波浪长发"), titles(category, R.id.gridView));

        // Index 1 counts styles only, so it is the second style whatever header cells come first.
        open(category, R.id.gridView, 1);
        Activity detail = StandIn.next(category);
        StandIn.waitFor(() -> texts(detail).contains("浪漫的大波浪"));
        assertTrue(texts(detail).toString(), texts(detail).contains("大波浪长发"));
        detail.findViewById(R.id.collectHeaderLayout).performClick();
        // The label changes on the tap itself, before any request is sent.
        assertTrue(texts(detail).contains("已收藏"));
        // the collect is sent a second after the last tap
        StandIn.waitFor(() -> !standIn.server().store().find("hairstyle_collects", "userid", user.getString("userid")).isEmpty());
        String collected = standIn.server().store().find("hairstyle_collects", "userid", user.getString("userid"))
                .get(0).getString("hairstyle_id");
        // The collected row's hairstyle_id is looked up in hairstyles, which proves it is the
        // style that was opened and not just any style.
        assertEquals("大波浪长发", standIn.server().store().get("hairstyles", collected).getString("title"));
    }

    @Test
    public void theSearchFindsAStyle() throws Exception {
        head(R.id.search).performClick();
        Activity search = StandIn.next(street);
        ((EditText) search.findViewById(R.id.hairstyle_search_title_edit)).setText("刘海");
        // The search runs with the typed word; exactly one style title contains it.
        search.findViewById(R.id.hairstyle_search_title_search_img).performClick();
        StandIn.waitFor(() -> titles(search, R.id.hairstyle_search_grid).size() == 1);
        assertEquals(Arrays.asList("空气刘海长发"), titles(search, R.id.hairstyle_search_grid));
    }

    @Test
    public void aSearchWithoutAWordShowsItsTip() {
        head(R.id.search).performClick();
        Activity search = StandIn.next(street);
        search.findViewById(R.id.hairstyle_search_title_search_img).performClick();
        // With no word typed the search sends nothing and only shows this toast.
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTestRecommendsTheStylesOfTheAnswers() throws Exception {
        street.findViewById(R.id.test).performClick();
        // long hair, a square face, a style of her own
        Activity step = StandIn.next(street);
        // Each step is a new activity opened by the previous pick; its texts give the step number
        // out of three and the option shown.
        assertTrue(texts(step).containsAll(Arrays.asList("1/3", "长发")));
        step.findViewById(R.id.hairstyle_test_type1_img).performClick();
        step = StandIn.next(step);
        assertTrue(texts(step).containsAll(Arrays.asList("2/3", "方脸")));
        step.findViewById(R.id.hairstyle_test_type2_img).performClick();
        step = StandIn.next(step);
        assertTrue(texts(step).containsAll(Arrays.asList("3/3", "个性")));
        step.findViewById(R.id.hairstyle_test_type4_img).performClick();
        // After the third pick the result screen opens and loads from the server the styles
        // matching the answers.
        Activity result = StandIn.next(step);
        assertEquals(HairstyleTestResultActivity.class, result.getClass());
        StandIn.waitFor(() -> titles(result, R.id.hairstyle_grid_view).size() == 2);
        assertEquals(Arrays.asList("空气刘海长发", "大波浪长发"), titles(result, R.id.hairstyle_grid_view));
    }

    /** A button of the street's head (the grid's first cell, above the styles). */
    private View head(int id) {
        AdapterView<?> grid = ((ScrollGridView) street.findViewById(R.id.hot_grid_view)).getRefreshableView();
        return grid.getAdapter().getView(0, null, grid).findViewById(id);
    }

    /** The titles of the styles a grid holds (its adapter also counts header cells). */
    private static List<String> titles(Activity activity, int gridId) {
        AdapterView<?> grid = ((ScrollGridView) activity.findViewById(gridId)).getRefreshableView();
        List<String> titles = new ArrayList<String>();
        // The null check lets the helper be polled before the grid is filled: until then it
        // returns an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof HairstyleItemEntity) {
                titles.add(((HairstyleItemEntity) grid.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the picture of the index-th style of a grid. */
    private static void open(Activity activity, int gridId, int index) {
        AdapterView<?> grid = ((ScrollGridView) activity.findViewById(gridId)).getRefreshableView();
        // seen starts at -1 so the pre-increment numbers the first style 0. With one header cell
        // at position 0 and index 1, the style at position 2 is tapped; an index past the last
        // style taps nothing.
        int seen = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof HairstyleItemEntity && ++seen == index) {
                // The tap goes to the image view inside a cell built by getView, not to an item
                // click on the grid.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.find_hairstyle_list_item_imageView).performClick();
                return;
            }
        }
    }

    private static List<String> texts(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }
}
