/*
 * Exercises the fan, followed-user and city-user lists against the StandIn rule's server. Before
 * each test the phone is given a last known location, since the lists locate before they load.
 * Users are found or added through the Store by nickname, rows are located and clicked with
 * ProfileScreens helpers, and StandIn.next takes the activity each click started. The tests check
 * which users a list shows (exactly once, or not at all), what the opened ZoneActivity shows, and
 * that removing a fan updates both the list and the follows table.
 */
package com.obrabex.apps.guimiquan.homeinfo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FansActivity;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FocusUsersActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.zone.ProfileScreens;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Store;

/**
 * Fans and followed users (from a home page's counts and the "me" tab's) and the users of a city
 * (from the find-friends page) against the stand-in; a row opens that user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialListsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Store store() {
        return standIn.server().store();
    }

    /**
     * A phone that knows its place, as the lists locate before they load.
     */
    @Before
    public void phoneKnowsItsPlace() throws Exception {
        // Grants fine location on the shadow application, so the lists' permission checks pass.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A network-provider fix at 31.23, 121.47. The city test later picks its city explicitly
        // rather than relying on this point.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // Stored as the network provider's last known location, which a lookup can read without
        // waiting for a live fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private static ListView list(Activity activity, int id) {
        // The list screens wrap their ListView in a ScrollListView; this returns the inner view
        // whose rows are searched.
        return ((ScrollListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void herFansAndFollowedUsersOpenTheirPages() throws Exception {
        standIn.signIn();
        // 阿紫's userid is compared later with the userId extra of the page her row opens.
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        String zi = store().first("users", "nickname", "阿紫").getString("userid");

        ZoneActivity zone = ProfileScreens.openZone(lily);
        // The fan count on 莉莉's page opens her fans list.
        zone.findViewById(R.id.user_fans_num_txt).performClick();
        FansActivity fans = (FansActivity) StandIn.next(zone);
        ListView fansList = list(fans, R.id.scggtiListView);
        // Rows arrive asynchronously, so the test waits until 阿紫 appears.
        StandIn.waitFor(() -> ProfileScreens.find(fansList, "阿紫") >= 0);
        // Another user's fan list carries the heading 她的粉丝.
        assertTrue(StandIn.texts(fans.getWindow().getDecorView()).contains("她的粉丝"));
        // Exactly one row with that nickname; a duplicate from paging or reloading would fail
        // here.
        assertEquals(1, ProfileScreens.texts(fansList).stream().filter("阿紫"::equals).count());

        ProfileScreens.row(fansList, ProfileScreens.find(fansList, "阿紫")).performClick();
        ZoneActivity herFan = (ZoneActivity) StandIn.next(fans);
        // The page that opens is 阿紫's, checked through the userId extra rather than the screen.
        assertEquals(zi, herFan.getIntent().getStringExtra("userId"));
        // A filled title means the profile has loaded, so the follow count read below is final.
        StandIn.waitFor(() -> ProfileScreens.text(herFan, R.id.activity_zone_title_txt).length() > 0);
        // The shown count equals the number of follows rows whose userid is 阿紫's, after the label
        // and a space.
        assertEquals("关注 " + store().find("follows", "userid", zi).size(), ProfileScreens.text(herFan, R.id.user_focus_num_txt));

        herFan.findViewById(R.id.user_focus_num_txt).performClick();
        FocusUsersActivity focus = (FocusUsersActivity) StandIn.next(herFan);
        ListView focusList = list(focus, R.id.scggtiListView);
        // 阿紫's followed list shows 莉莉, the same seeded follow that put 阿紫 among 莉莉's fans.
        StandIn.waitFor(() -> ProfileScreens.find(focusList, "莉莉") >= 0);
        assertEquals(1, ProfileScreens.texts(focusList).stream().filter("莉莉"::equals).count());
    }

    @Test
    public void myFanBlacklistedByTheAdminIsRemoved() throws Exception {
        String me = standIn.signIn().getString("userid");
        // A new user with home_status 1 follows the signed-in user, which makes her one of my
        // fans.
        JSONObject banned = store().addUser(new JSONObject().put("nickname", "违规粉丝").put("home_status", 1));
        store().insert("follows", new JSONObject().put("userid", banned.getString("userid")).put("follow_uid", me));

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is opened with my own userid, so it is my fan list.
        FansActivity.start(mine, me);
        FansActivity fans = (FansActivity) StandIn.next(mine);
        ListView fansList = list(fans, R.id.scggtiListView);
        StandIn.waitFor(() -> ProfileScreens.find(fansList, "违规粉丝") >= 0);
        ProfileScreens.row(fansList, ProfileScreens.find(fansList, "违规粉丝")).performClick();
        // Clicking this fan opens no page; no activity was started.
        assertNull(shadowOf(fans).getNextStartedActivity());
        // A confirm dialog shows instead, and its OK button does the removal.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.texts(confirm.getWindow().getDecorView()).toString().contains("是否移除该粉丝"));
        confirm.findViewById(R.id.b_dialog_ok).performClick();
        // Removal is asynchronous; find returns -1 once the row is gone, and the wait lasts until
        // then.
        StandIn.waitFor(() -> ProfileScreens.find(fansList, "违规粉丝") < 0);
        assertEquals(-1, ProfileScreens.find(fansList, "违规粉丝"));
        // Her follows row is deleted from the Store as well.
        assertNull(store().first("follows", "userid", banned.getString("userid")));
    }

    @Test
    public void cityUsersOfTheChosenCity() throws Exception {
        standIn.signIn();
        // Two users in different cities; after 上海 is chosen, only the first should be listed.
        JSONObject shanghai = store().addUser(new JSONObject().put("nickname", "上海小姐姐").put("city", "上海").put("birth", "2000-05-01"));
        store().addUser(new JSONObject().put("nickname", "广州小姐姐").put("city", "广州"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FindFriendsIndexActivity find = Robolectric.buildActivity(FindFriendsIndexActivity.class,
                new Intent(from, FindFriendsIndexActivity.class)).setup().get();
        // The nearby entry on the find-friends page opens CitySocialActivity.
        find.findViewById(R.id.find_friends_index_by_nearby).performClick();
        CitySocialActivity city = (CitySocialActivity) StandIn.next(find);
        // The 重新定位 text appearing marks the end of the screen's first location step.
        StandIn.waitFor(() -> StandIn.texts(city.getWindow().getDecorView()).contains("重新定位"));

        // Tapping the title requests a city. The picker is captured as the next started intent and
        // never actually runs.
        city.findViewById(R.id.title_str).performClick();
        Intent picker = shadowOf(city).getNextStartedActivity();
        assertEquals(LocationChangeActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is fed straight back with city 上海 and code 310100, and the list
        // reloads for that city.
        shadowOf(city).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city", "上海").putExtra("code", "310100"));
        ListView people = list(city, R.id.city_social_listView);
        StandIn.waitFor(() -> ProfileScreens.find(people, "上海小姐姐") >= 0);
        // The 广州 user is absent, so the list is filtered by the chosen city rather than showing
        // every user.
        assertEquals(-1, ProfileScreens.find(people, "广州小姐姐"));
        assertEquals("上海", ProfileScreens.text(city, R.id.title_city_str));

        ProfileScreens.row(people, ProfileScreens.find(people, "上海小姐姐")).performClick();
        ZoneActivity zone = (ZoneActivity) StandIn.next(city);
        StandIn.waitFor(() -> ProfileScreens.text(zone, R.id.activity_zone_title_txt).length() > 0);
        // The row opens that user's page by userid, and the page title shows her nickname.
        assertEquals(shanghai.getString("userid"), zone.getIntent().getStringExtra("userId"));
        assertEquals("上海小姐姐", ProfileScreens.text(zone, R.id.activity_zone_title_txt));
    }
}
