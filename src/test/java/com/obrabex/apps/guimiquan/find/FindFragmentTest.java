package com.obrabex.apps.guimiquan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimiquan.find.postranking.PostRankingActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.GmsNearActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The find tab of the main screen against the stand-in: the tool grid, the banner and the
 * editor-recommended topics; each entry opening its screen; the entries the stand-in serves
 * taking the bundled ones' place. Its web pages: the activity centre (an H5 page of the app's
 * server, opened on the stand-in's host), a page a link names (the web browser) and the reading
 * entry (蜜悦读); the host's WebView loads nothing, so they are checked on the page they ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    private MainActivity main;

    @Before
    public void openFindTab() throws Exception {
        // Sign-in comes before MainActivity is built, so the main screen starts with a logged-in
        // user and that user's models already set up.
        standIn.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_find).performClick();
        // The topics load in the background; waiting for all five means no test reads a
        // half-filled list.
        StandIn.waitFor(() -> topics().size() == 5);
    }

    @Test
    public void showsToolsAndRecommendedTopicsAndATopicOpens() throws Exception {
        // The tool names are read through the topic list because the grid sits in the list's head
        // at position 0, the position topics() skips.
        List<String> texts = StandIn.texts(main.findViewById(R.id.fragment_find_new_bottom_list_view));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("亲子档案", "孕期助手", "发型街", "活动中心", "软件墙", "家族红包")));
        // the topics below the head, scrolled to
        assertTrue(FeedScreens.rowShowing(list(), "经期小贴士") != null);
        // The adapter holds 11 tools although only six names are checked;
        // servedEntriesReplaceTheBundledOnes counts down from this 11.
        assertEquals(11, grid().getAdapter().getCount());
        assertEquals(Arrays.asList("经期小贴士", "发型分享", "孕早期交流", "孕中期交流", "孕晚期交流"), topics());

        // the first recommended topic: its click is reported and its detail opens
        list().performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        StandIn.waitFor(() -> clicks() == 1);
        assertEquals(1, clicks());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Each tool id with the screen it must start; tap goes through the adapter, so a tool
        // scrolled out of view is clicked as well.
        Object[][] entries = {{"1004", PeriodIndexActivity.class}, {"1011", PregnancyDueDateActivity.class},
                {"1006", HairstyleSetActivity.class}, {"1005", HeartActivity.class},
                {"1001", TopicDigestActivity.class}, {"1002", TopicListActivity.class},
                {"1010", GroupHotActivity.class}, {"1009", ShopChannelActivityV2.class},
                {"1008", H5Activity.class}, {"1007", AppWallActivity.class}};
        for (Object[] entry : entries) {
            tap((String) entry[0]);
            assertStarted((Class<?>) entry[1]);
        }
        // These three entries are separate views, not grid items, so they are clicked directly.
        main.findViewById(R.id.vCommentRank).performClick();
        assertStarted(PostRankingActivity.class);
        main.findViewById(R.id.vNearCoffee).performClick();
        assertStarted(GmsNearActivity.class);
        main.findViewById(R.id.vListMid).performClick();
        assertStarted(TopicClassificationActivity.class);
    }

    @Test
    public void servedEntriesReplaceTheBundledOnes() throws Exception {
        // the stand-in drops the app wall; the tab click fetched the entries of the day
        standIn.server().store().remove("find_items",
                standIn.server().store().first("find_items", "name", "软件墙").getString("id"));
        // find_config holds the cached entry list under items; the wait ensures the first tab
        // click's fetch was stored before the date is dropped.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("find_config", Context.MODE_PRIVATE);
        StandIn.waitFor(() -> prefs.contains("items"));
        // Without items_update_date the cache no longer counts as fetched, so switching away and
        // back to the tab fetches the entries again.
        prefs.edit().remove("items_update_date").commit();
        main.findViewById(R.id.main_tab_gms).performClick();
        main.findViewById(R.id.main_tab_find).performClick();
        // 10 is the bundled 11 minus the removed app wall, read through FindLogic from what was
        // stored.
        StandIn.waitFor(() -> new FindLogic(main).getFindItems(main).size() == 10);

        // A fresh MainActivity builds its grid from the stored entries, showing the served list
        // survives into a new start.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.main_tab_find).performClick();
        GridView grid = (GridView) again.findViewById(R.id.gvDiscoveryBottom);
        assertEquals(10, grid.getAdapter().getCount());
        assertFalse(StandIn.texts(grid).contains("软件墙"));
    }

    @Test
    public void theActivityCentreOpensOnTheServersPage() {
        // its cell in the grid's third row, tapped where it shows
        Activity h5 = touch("活动中心");
        assertEquals(H5Activity.class, h5.getClass());
        assertTrue(StandIn.texts(h5.getWindow().getDecorView()).contains("活动中心"));
        String url = shadowOf((WebView) h5.findViewById(R.id.h5_activity_content)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + standIn.server().host() + "/activitycenter/activity_list.html"));
    }

    @Test
    public void aLinksWebPageOpensInTheBrowser() throws Exception {
        String page = "http://" + standIn.server().host() + "/face/index.html";
        // The page URL is encoded so its own colon, slashes and any query stay inside the webUrl
        // parameter of the gmq link.
        LinkFactory.execute(main, "gmq://face_merge?webUrl=" + URLEncoder.encode(page, "UTF-8"));
        Activity browser = StandIn.next(main);
        assertEquals(WebBrowserActivity.class, browser.getClass());
        assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theAppWallKeepsOutsideSitesInTheBrowser() {
        // 1007 is the app wall, as eachEntryOpensItsScreen maps it.
        Activity wall = open("1007");
        WebView web = (WebView) wall.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/static/h5/app_wall.html"));
        String own = "http://" + standIn.server().host() + "/static/h5/app_detail.html";
        // false: a page on the app's own host stays in this WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
        // a link to another site leaves the page, and its bridge, for the browser
        String outside = "http://apps.example.org/app.html";
        // true: the client takes the outside link itself and hands it to the system with an
        // ACTION_VIEW intent for that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void theReadingEntryOpensTheHeartPage() {
        Activity heart = open("1005");
        assertEquals(HeartActivity.class, heart.getClass());
        assertTrue(StandIn.texts(heart.getWindow().getDecorView()).contains("蜜悦读"));
    }

    /** Taps the tool of the find grid with that id and opens the screen it starts. */
    private Activity open(String id) {
        tap(id);
        return StandIn.next(main);
    }

    /** A finger on the grid's cell that shows label; opens the screen it starts. */
    private Activity touch(String label) {
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (StandIn.texts(cell).contains(label)) {
                // The centre of the cell in the grid's coordinates; DOWN and UP 50 ms apart make a
                // tap, not a long press.
                float x = cell.getLeft() + cell.getWidth() / 2f;
                float y = cell.getTop() + cell.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Advances the looper clock by 500 ms so any click work the grid delays after the
                // touch actually runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return StandIn.next(main);
            }
        }
        // Only laid-out children are searched, so the label must be on screen; the failure lists
        // what the grid shows.
        throw new AssertionError("no cell shows " + label + ": " + StandIn.texts(grid));
    }

    private void tap(String id) {
        GridView grid = grid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every position whose item has that id is clicked; an unknown id clicks nothing.
            if (((FindItem) grid.getAdapter().getItem(i)).getId().equals(id)) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    private ListView list() {
        return ((ScrollListView) main.findViewById(R.id.fragment_find_new_bottom_list_view)).getRefreshableView();
    }

    private List<String> topics() {
        List<String> titles = new ArrayList<String>();
        // Starts at 1 to skip the head and stops before the footers, so only topic rows are cast
        // to TopicItemEntity.
        for (int i = 1; i < list().getCount() - list().getFooterViewsCount(); i++) {
            titles.add(((TopicItemEntity) list().getItemAtPosition(i)).getTopicTitle());
        }
        return titles;
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.gvDiscoveryBottom);
    }

    private int clicks() throws Exception {
        int clicks = 0;
        for (JSONObject row : standIn.server().store().list("topic_recommends")) {
            // optInt gives 0 for a row with no clicks field.
            clicks += row.optInt("clicks");
        }
        return clicks;
    }

    private void assertStarted(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
