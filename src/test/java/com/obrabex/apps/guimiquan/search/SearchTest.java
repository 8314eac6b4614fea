/*
 * Exercises the two search screens against the StandIn server. Each test seeds matching and
 * non-matching rows in its store, drives MultiSearchActivity or UserSearchActivity through the
 * edit box and button, and reads results by row text through ProfileScreens. StandIn.next returns
 * the activity a screen started, which is how the result page and user zones are reached. Every
 * check waits first because results arrive after the server answers. The hot-word check also reads
 * the store back to confirm the click was counted.
 */
package com.obrabex.apps.guimiquan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.search.result.SearchResultActivity;
import com.obrabex.apps.guimiquan.zone.ProfileScreens;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/**
 * Search against the stand-in: the feed's search (topics, users and posts that hold the keyword,
 * hot words, "more" opening the result page) and the find-friends page's user search; an empty
 * keyword shows the code's message and a keyword nothing holds shows the no-result text.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Rows inserted here are what the app's later requests are served, which is how each test
     * seeds its data.
     */
    private Store store() {
        return standIn.server().store();
    }

    private static List<String> shown(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }

    /**
     * Clicks by adapter position. row supplies the view for that position, and the same number is
     * passed as both position and id.
     */
    private static void tap(ListView list, String text) {
        int position = ProfileScreens.find(list, text);
        list.performItemClick(ProfileScreens.row(list, position), position, position);
    }

    @Test
    public void multiSearchFindsWhatHoldsTheKeywordAndNothingElse() throws Exception {
        ProfileScreens.freshTips();
        standIn.signIn();
        // Seeded rows are found by content rather than id, so the tests hold whatever ids the
        // store assigns.
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        // The new user's nickname and the new topic's title hold the keyword, and so do the three
        // posts numbered 1 to 3. Seeded rows without the keyword must stay out of the results.
        JSONObject fan = store().addUser(new JSONObject().put("nickname", "火锅妹").put("about", "无辣不欢"));
        store().insert("topics", new JSONObject().put("title", "火锅爱好者").put("content", "一起涮").put("userid", lily));
        for (int i = 1; i <= 3; i++) {
            store().insert("posts", new JSONObject().put("userid", lily).put("type", 2).put("content", "火锅第" + i + "顿"));
        }

        // Only supplies a Context for the explicit intent below.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSearchActivity search = Robolectric.buildActivity(MultiSearchActivity.class,
                new Intent(from, MultiSearchActivity.class)).setup().get();
        // Hot words load after the screen opens. The wait ends once one of them is drawn, and the
        // next line checks the others.
        StandIn.waitFor(() -> shown(search).contains("面霜"));
        assertTrue(shown(search).containsAll(Arrays.asList("火锅", "发型")));

        search.findViewById(R.id.multi_search_search_btn).performClick();
        // With the edit box still empty, the button only shows this toast.
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) search.findViewById(R.id.multi_search_search_edit);
        ListView list = (ListView) search.findViewById(R.id.multi_search_list);
        edit.setText("火锅");
        search.findViewById(R.id.multi_search_search_btn).performClick();
        // Waits for the posts section header, which marks the results as loaded.
        StandIn.waitFor(() -> ProfileScreens.find(list, "帖子") >= 0);
        List<String> texts = ProfileScreens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("圈子", "火锅爱好者", "蜜友", "火锅妹", "帖子", "查看更多")));
        // The summary holds only part of the matching posts. The seeded post that also contains
        // the keyword is left out here and appears only after 查看更多 is tapped.
        assertTrue(texts.toString(), texts.indexOf("火锅第1顿") >= 0 && texts.indexOf("今天和闺蜜吃了火锅，好开心") < 0);
        // Neither a post nor a user without the keyword may appear.
        assertTrue(texts.toString(), !texts.contains("新买的面霜，晒一下") && !texts.contains("阿紫"));

        tap(list, "查看更多");
        // StandIn.next returns the screen that search started, so the cast fails if the tap opened
        // anything else.
        SearchResultActivity more = (SearchResultActivity) StandIn.next(search);
        ListView all = ((ScrollListView) more.findViewById(R.id.layout_listview)).getRefreshableView();
        // The full list shows the seeded post alongside the three added ones.
        StandIn.waitFor(() -> ProfileScreens.find(all, "今天和闺蜜吃了火锅，好开心") >= 0);
        assertTrue(shown(more).contains("帖子搜索结果"));
        assertTrue(ProfileScreens.texts(all).containsAll(Arrays.asList("火锅第1顿", "火锅第2顿", "火锅第3顿")));

        // The list still holds the summary of the "火锅" search, because the result page was opened
        // on top of it.
        tap(list, "火锅妹");
        ZoneActivity zone = (ZoneActivity) StandIn.next(search);
        assertEquals(fan.getString("userid"), zone.getIntent().getStringExtra("userId"));

        edit.setText("没有这个词");
        search.findViewById(R.id.multi_search_search_btn).performClick();
        // This tips view stands in for the list when nothing matches: it turns visible while the
        // list turns GONE.
        View none = search.findViewById(R.id.multi_search_tips_txt);
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertTrue(shown(search).contains("没有找到相关内容"));
        assertEquals(View.GONE, list.getVisibility());

        // a hot word searches at once and is counted
        edit.setText("");
        // Hot-word views are tagged with their store id, so the lookup goes through the store's
        // row for the word. The edit box is cleared first, so the search that follows is triggered
        // by the word itself.
        search.findViewById(R.id.multi_search_keyword_container).findViewWithTag(store().first("hot_words", "word", "面霜").getString("id")).performClick();
        StandIn.waitFor(() -> ProfileScreens.find(list, "新买的面霜，晒一下") >= 0);
        // The server counts the tap, so clicks goes from absent (optInt gives 0) to 1.
        assertEquals(1, store().first("hot_words", "word", "面霜").optInt("clicks"));
    }

    @Test
    public void userSearchFromFindFriends() throws Exception {
        ProfileScreens.freshTips();
        standIn.signIn();
        String lily = store().first("users", "nickname", "莉莉").getString("userid");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FindFriendsIndexActivity find = Robolectric.buildActivity(FindFriendsIndexActivity.class,
                new Intent(from, FindFriendsIndexActivity.class)).setup().get();
        find.findViewById(R.id.find_friends_index_search).performClick();
        UserSearchActivity search = (UserSearchActivity) StandIn.next(find);

        // An empty input gives the same toast as the feed's search.
        search.findViewById(R.id.search_input_imgbtn).performClick();
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_input_edit)).setText("莉");
        search.findViewById(R.id.search_input_imgbtn).performClick();
        ListView list = ((ScrollListView) search.findViewById(R.id.user_search_listview)).getRefreshableView();
        // A single character matching the nickname is enough, while a user whose nickname lacks it
        // must not be listed.
        StandIn.waitFor(() -> ProfileScreens.find(list, "莉莉") >= 0);
        assertTrue(shown(search).contains("蜜友搜索"));
        assertEquals(-1, ProfileScreens.find(list, "阿紫"));

        tap(list, "莉莉");
        ZoneActivity zone = (ZoneActivity) StandIn.next(search);
        // The zone is opened for the tapped user's own id as stored.
        assertEquals(lily, zone.getIntent().getStringExtra("userId"));
    }
}
