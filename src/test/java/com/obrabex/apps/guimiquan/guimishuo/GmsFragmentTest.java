/*
 * Two Robolectric tests that seed the server's Store directly, open screens and wait until their
 * lists show the seeded posts. The main-screen test finds each page's list by walking
 * MainActivity's fragment managers, then pulls to refresh and scrolls to load more. The other test
 * opens the near, city, channel, hot and newest activities one by one. Rows are read through
 * FeedScreens.rows, and a post's content is taken as each row's third shown text.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

/**
 * The first tab's streams against the stand-in: the hot tab puts the most liked post first, the
 * newest tab the latest, a pull brings a new post in and scrolling to the end loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The list of the first tab's page of the given kind. */
    private static ScrollListView page(MainActivity activity, Class<? extends CommonItemFragment> kind) {
        // Looks among the top-level fragments for a GmsFragment, then among its child fragments
        // for one of the given class; returns null when no such page is attached.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GmsFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (kind.isInstance(page)) {
                        return ((CommonItemFragment) page).getListView();
                    }
                }
            }
        }
        return null;
    }

    private static String firstContent(ListView list) {
        List<List<String>> rows = FeedScreens.rows(list);
        // Returning null for an empty list lets this serve as a waitFor condition; a row with
        // fewer than three texts would throw instead.
        return rows.isEmpty() ? null : rows.get(0).get(2);
    }

    @Test
    public void hotAndNewestStreamsRefreshAndLoadMore() throws Exception {
        JSONObject me = standIn.signIn();
        Store store = standIn.server().store();
        // the photo post becomes the most liked one
        JSONObject photo = store.first("posts", "content", "新买的面霜，晒一下");
        // Seven post_likes rows, one of them the signed-in user's own, all on the photo post.
        for (String liker : new String[] {me.getString("userid"), "a", "b", "c", "d", "e", "f"}) {
            store.insert("post_likes", new JSONObject().put("post_id", photo.getString("id")).put("userid", liker));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = page(activity, GmsFavorFragment.class).getRefreshableView();
        // The stream loads asynchronously, so the test polls for the first row before asserting on
        // it.
        StandIn.waitFor(() -> firstContent(hot) != null);
        assertEquals("新买的面霜，晒一下", firstContent(hot));
        assertTrue(StandIn.texts(activity.getWindow().getDecorView()).contains("新买的面霜，晒一下"));

        // The tab is switched by clicking its view, and the newest page is looked up only after
        // that click.
        activity.findViewById(R.id.gms_tab_new).performClick();
        ScrollListView newest = page(activity, com.obrabex.apps.guimiquan.guimishuo.newest.GmsNewFragment.class);
        StandIn.waitFor(() -> firstContent(newest.getRefreshableView()) != null);
        assertTrue(contents(newest.getRefreshableView()).contains("周末去爬山还是去看电影？"));
        // a shop post stays in the shop channel
        assertTrue(!contents(newest.getRefreshableView()).contains("闺蜜小店上新：手工香皂"));

        String other = store.first("posts", "content", "周末去爬山还是去看电影？").getString("userid");
        // Eleven posts by the author of an existing post. The assertions below hold them to a
        // ten-row page, newest first, so after the pull the first page runs from 新帖11 down to 新帖2,
        // and 新帖1 is left for the second page.
        for (int i = 1; i <= 11; i++) {
            store.insert("posts", new JSONObject().put("userid", other).put("type", 2).put("fid", "3").put("content", "新帖" + i));
        }
        FeedScreens.pullDown(newest);
        StandIn.waitFor(() -> "新帖11".equals(firstContent(newest.getRefreshableView())));
        assertEquals("新帖11", firstContent(newest.getRefreshableView()));
        assertEquals(10, FeedScreens.rows(newest.getRefreshableView()).size());

        FeedScreens.scrollToEnd(newest.getRefreshableView());
        // Scrolling to the last row starts the next page's load; more than ten rows shows it has
        // arrived.
        StandIn.waitFor(() -> FeedScreens.rows(newest.getRefreshableView()).size() > 10);
        List<String> all = contents(newest.getRefreshableView());
        // the second page: the eleventh new post (where older posts fall depends on what other parts seed)
        assertTrue(all.toString(), all.size() > 10 && all.contains("新帖1"));
    }

    /** The list of the CommonItemActivity page that holds one. */
    private static ListView list(android.app.Activity activity) {
        return ((ScrollListView) activity.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
    }

    private static List<String> contents(ListView list) {
        List<String> contents = new java.util.ArrayList<String>();
        for (List<String> row : FeedScreens.rows(list)) {
            // Index 2 is the content text, as in firstContent.
            contents.add(row.get(2));
        }
        return contents;
    }

    @Test
    public void nearCityChannelHotAndNewestPages() throws Exception {
        standIn.signIn();
        // the tools tab's "near" entry; the phone finds no place in 15 s, so the user picks a city
        com.obrabex.libs.location.LocationManager.getInstance().stop();
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GmsNearActivity near = Robolectric.buildActivity(GmsNearActivity.class, new android.content.Intent(from, GmsNearActivity.class)).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        StandIn.waitFor(() -> StandIn.texts(near.getWindow().getDecorView()).contains("定位失败！可手动切换查看"));
        StandIn.textView(near.getWindow().getDecorView(), "切换城市").performClick();
        // The city picker is never run: the test checks that it was started, then hands its result
        // back directly, as if the user picked 上海 with code 310100.
        android.content.Intent picker = org.robolectric.Shadows.shadowOf(near).getNextStartedActivity();
        assertEquals(com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity.class.getName(), picker.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(near).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("city", "上海").putExtra("code", "310100"));
        // The list reloads for the picked city, so the test polls until rows appear.
        StandIn.waitFor(() -> !FeedScreens.rows(list(near)).isEmpty());
        assertTrue(contents(list(near)).contains("新买的面霜，晒一下"));
        assertTrue(!contents(list(near)).contains("今天和闺蜜吃了火锅，好开心"));
        assertTrue(StandIn.texts(near.getWindow().getDecorView()).contains("当前查看的城市：上海"));

        // the post's place, tapped, opens its city's trends, named from hometown.json
        FeedScreens.tap(list(near), "上海");
        android.app.Activity city = StandIn.next(near);
        assertTrue(city instanceof CityTrendsActivity);
        StandIn.waitFor(() -> StandIn.texts(city.getWindow().getDecorView()).contains("新买的面霜，晒一下"));
        assertTrue(StandIn.texts(city.getWindow().getDecorView()).contains("上海"));

        // a channel link (classId 2), the hot and the newest pages
        GmsChannelCommonActivity channel = Robolectric.buildActivity(GmsChannelCommonActivity.class,
                new android.content.Intent(from, GmsChannelCommonActivity.class).putExtra("classId", "1").putExtra("name", "情感")).setup().get();
        StandIn.waitFor(() -> !FeedScreens.rows(list(channel)).isEmpty());
        assertTrue(contents(list(channel)).containsAll(java.util.Arrays.asList("闺蜜小店上新：手工香皂", "今天和闺蜜吃了火锅，好开心")));
        assertTrue(!contents(list(channel)).contains("新买的面霜，晒一下"));
        assertTrue(StandIn.texts(channel.getWindow().getDecorView()).contains("情感"));
        // A place text in a channel row also opens a city's trends page.
        FeedScreens.tap(list(channel), "广州");
        assertTrue(StandIn.next(channel) instanceof CityTrendsActivity);

        // The hot and newest activities are opened on their own from the bare activity, and each
        // is waited on until its list fills.
        GmsHotActivity hot = Robolectric.buildActivity(GmsHotActivity.class, new android.content.Intent(from, GmsHotActivity.class)).setup().get();
        StandIn.waitFor(() -> !FeedScreens.rows(list(hot)).isEmpty());
        assertTrue(contents(list(hot)).contains("新买的面霜，晒一下"));

        GmsNewActivity newest = Robolectric.buildActivity(GmsNewActivity.class, new android.content.Intent(from, GmsNewActivity.class)).setup().get();
        StandIn.waitFor(() -> !FeedScreens.rows(list(newest)).isEmpty());
        assertTrue(contents(list(newest)).contains("周末去爬山还是去看电影？"));
    }
}
