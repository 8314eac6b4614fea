/*
 * Every test begins from one info page opened in openTheDay with a due date 266 days ahead, then
 * follows one path from it. The paths are: the check list and its date picker, the wiki category,
 * article and search, the baby picture pager and its video player, the posts of the phase, the
 * growth alarm in the overflow menu, and the page resumed on the next day. Navigation goes through
 * StandIn.next on the previous activity and popups through ToolsScreens. Results are read back
 * from the StandIn rule's Store or from the texts on screen.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.ToolsScreens;
import com.obrabex.apps.guimiquan.alarm.AlarmReceiver;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.BabyGrowthAlarmSettingsActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.BabyPictureActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.post.PregnancyInfoPostActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import stubserver.Store;

/**
 * The pregnancy helper's day page, on day 14 of a pregnancy, against the stand-in: a check's new
 * date goes to the stand-in; the wiki's category, article (collected) and search; the baby's
 * picture and its video; the mothers' posts of the phase; the baby growth reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyInfoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Filled by openTheDay before each test; checks() uses its userid to find the pregnancy
     * record.
     */
    private JSONObject user;
    private PregnancyInfoActivity info;

    @Before
    public void openTheDay() throws Exception {
        user = standIn.signIn();
        // due in 266 days: today is day 14, two full weeks
        Context context = RuntimeEnvironment.getApplication();
        // 280 - 266 = 14 days along, hence "2周". Because the check model is reset here too, the
        // check dates in aChecksNewDateGoesToTheStandIn come from this due date.
        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(context,
                PregnancyTimeUtil.calcDate(System.currentTimeMillis(), 266));
        info = Robolectric.buildActivity(PregnancyInfoActivity.class).setup().get();
        // Waits for the phase's post title, which appears only after the page has loaded, before
        // checking the week.
        StandIn.waitFor(() -> texts(info).contains("孕1-12周的妈妈们，大家来聊聊吧"));
        assertTrue(texts(info).toString(), texts(info).contains("2周"));
    }

    @Test
    public void aChecksNewDateGoesToTheStandIn() throws Exception {
        info.findViewById(R.id.find_pregnancy_html_check_container).performClick();
        PregnancyCheckActivity check = (PregnancyCheckActivity) StandIn.next(info);
        ListView list = (ListView) check.findViewById(R.id.listview);
        // the third check, one day later
        list.performItemClick(null, 3, 3);
        PopupWindow picker = ToolsScreens.popup();
        assertTrue(StandIn.texts(picker.getContentView()).contains("第3次产检"));
        WheelView day = (WheelView) picker.getContentView().findViewById(R.id.pregnancy_check_date_picker_date_wheel_view_id);
        // Moving the day wheel by one item picks the next day. The saved date then appears under
        // key "3" in the user's "check" object.
        day.setCurrentItem(day.getCurrentItem() + 1);
        picker.getContentView().findViewById(R.id.pregnancy_check_date_picker_confirm_btn_id).performClick();

        // The Store value is in seconds. It is converted and formatted as month月day日 to match the
        // start of a list row.
        StandIn.waitFor(() -> checks().has("3"));
        Calendar moved = Calendar.getInstance();
        moved.setTimeInMillis(checks().getLong("3") * 1000);
        String shown = (moved.get(Calendar.MONTH) + 1) + "月" + moved.get(Calendar.DAY_OF_MONTH) + "日";
        // The moved date may be at the start of any row, so the result is OR-ed over all of them.
        boolean listed = false;
        for (String text : StandIn.texts(list)) {
            listed |= text.startsWith(shown);
        }
        assertTrue(StandIn.texts(list) + " " + shown, listed);
    }

    @Test
    public void theWikisArticleIsReadCollectedAndFound() throws Exception {
        info.findViewById(R.id.find_pregnancy_html_more_courses).performClick();
        PregnancyWikiActivity wiki = (PregnancyWikiActivity) StandIn.next(info);
        wiki.findViewById(R.id.wiki2Layout).performClick();
        Activity list = StandIn.next(wiki);
        StandIn.waitFor(() -> texts(list).contains("产检时间表"));
        assertTrue(texts(list).contains("孕期产检"));

        ScrollListView articles = (ScrollListView) list.findViewById(R.id.pregnancy_wiki_article_list_activity_scroll_list);
        // Skips positions whose item is null and clicks the first article row.
        for (int i = 0; i < articles.getRefreshableView().getCount(); i++) {
            if (articles.getRefreshableView().getItemAtPosition(i) != null) {
                articles.getRefreshableView().performItemClick(null, i, i);
                break;
            }
        }
        Activity detail = StandIn.next(list);
        StandIn.waitFor(() -> texts(detail).contains("每次产检做什么"));
        assertTrue(texts(detail).contains("产检时间表"));
        detail.findViewById(R.id.collectLayout).performClick();
        // Collecting adds a gestation_collects row for the user, and its article_id must resolve
        // to 产检时间表 in gestation_articles.
        StandIn.waitFor(() -> !standIn.server().store().find("gestation_collects", "userid", user.getString("userid")).isEmpty());
        String collected = standIn.server().store().find("gestation_collects", "userid", user.getString("userid"))
                .get(0).getString("article_id");
        assertEquals("产检时间表", standIn.server().store().get("gestation_articles", collected).getString("title"));

        // The search box is on the wiki page, so the search screen is taken with
        // StandIn.next(wiki), not from the detail page.
        wiki.findViewById(R.id.searchEdt).performClick();
        Activity search = StandIn.next(wiki);
        ((EditText) search.findViewById(R.id.search_input_edit)).setText("胎动");
        search.findViewById(R.id.search_btn).performClick();
        StandIn.waitFor(() -> texts(search).contains("胎动怎么数"));
        assertTrue(texts(search).contains("每天早中晚各数一小时"));
    }

    @Test
    public void theBabysPictureAndItsVideo() throws Exception {
        info.findViewById(R.id.find_pregnancy_html_ui_weekly_infoes_baby_image).performClick();
        Activity picture = StandIn.next(info);
        assertEquals(BabyPictureActivity.class, picture.getClass());
        ViewPager days = (ViewPager) picture.findViewById(R.id.viewpager_id);
        // The pager gets its adapter only after loading, so the test waits for it before reading
        // the current item.
        StandIn.waitFor(() -> days.getAdapter() != null);
        assertTrue(texts(picture).toString(), texts(picture).contains("2周"));

        // today's page
        Fragment today = ((FragmentPagerAdapter) days.getAdapter()).getItem(days.getCurrentItem());
        today.getView().findViewById(R.id.baby_picture_info_baby_play_video_btn).performClick();
        Intent video = shadowOf(picture).getNextStartedActivity();
        assertEquals(BabyVideoActivity.class.getName(), video.getComponent().getClassName());
        // The entity travels as a Serializable extra under "babyVieoEntity" and carries the day's
        // video URL and a width of 640.
        BabyVideoEntity entity = (BabyVideoEntity) video.getSerializableExtra("babyVieoEntity");
        assertTrue(entity.getVideoUrl().endsWith("/gestation/baby1.mp4"));
        assertEquals(640, entity.getVideoWidth());
        // the player opens on the video's length (the host plays no media)
        Activity player = Robolectric.buildActivity(BabyVideoActivity.class, video).setup().get();
        assertTrue(texts(player).toString(), texts(player).contains("00:30"));
    }

    @Test
    public void theMothersPostsOfThePhase() throws Exception {
        info.findViewById(R.id.pregnant_woman_post_info_foot_more_layout).performClick();
        Activity posts = StandIn.next(info);
        assertEquals(PregnancyInfoPostActivity.class, posts.getClass());
        StandIn.waitFor(() -> texts(posts).contains("孕1-12周的妈妈们，大家来聊聊吧"));
        assertTrue(texts(posts).contains("孕妈小美"));
    }

    @Test
    public void theBabyGrowthReminderOfTheWeek() throws Exception {
        info.findViewById(R.id.find_pregnancy_html_title_more).performClick();
        // The overflow opens a popup, and item 1 of its list opens
        // BabyGrowthAlarmSettingsActivity.
        ListView menu = ToolsScreens.list(ToolsScreens.popup().getContentView());
        menu.performItemClick(null, 1, 1);
        Activity alarm = StandIn.next(info);
        assertEquals(BabyGrowthAlarmSettingsActivity.class, alarm.getClass());
        ToggleButton on = (ToggleButton) alarm.findViewById(R.id.alarm_setting_on_off_tb);
        // Tapped only when off, because tapping a checked toggle would turn the reminder off.
        if (!on.isChecked()) {
            StandIn.tap(on);
        }

        // the screen unlocked on the week's day: the week's growth is posted from noon on
        Context context = RuntimeEnvironment.getApplication();
        // Calls onReceive directly with ACTION_USER_PRESENT instead of sending a broadcast.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        // The expected count depends on the clock: one notification at or after 12:00:00 today,
        // none before. Example: a run at 11:59 expects 0, and a run at 12:00 expects 1.
        boolean afterNoon = System.currentTimeMillis() >= noon.getTimeInMillis();
        assertEquals(afterNoon ? 1 : 0, shadowOf(manager).size());
        if (afterNoon) {
            assertEquals("宝宝变化", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
        }
    }

    @Test
    public void aTopicTappedAsTheNextDayStartsIsNoCrash() throws Exception {
        // the page's topics: 孕早期交流
        Store store = standIn.server().store();
        // A scene_topics row with fid "119" links 孕早期交流 to the page, so its topics container gets
        // a row.
        store.insert("scene_topics", new JSONObject().put("fid", "119")
                .put("topic_id", store.first("topics", "title", "孕早期交流").getString("id")));
        // A second info page, kept as a controller so it can be paused and resumed.
        ActivityController<PregnancyInfoActivity> page = Robolectric.buildActivity(PregnancyInfoActivity.class).setup();
        ViewGroup topics = (ViewGroup) page.get().findViewById(R.id.find_pregnancy_html_topics_items_container);
        StandIn.waitFor(() -> topics.getChildCount() > 1);
        // the page comes back on the next day (due a day sooner) and starts that day again
        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(RuntimeEnvironment.getApplication(),
                PregnancyTimeUtil.calcDate(System.currentTimeMillis(), 265));
        // Pausing and resuming the same activity makes it load the new day again. The click below
        // lands while the old topic row is still shown.
        page.pause().resume();
        // the topic still shown is tapped before the day's topics come back
        topics.getChildAt(0).performClick();
        // The page must survive that click and show the new day's week text.
        StandIn.waitFor(() -> texts(page.get()).contains("2周+1天"));
        assertTrue(texts(page.get()).toString(), texts(page.get()).contains("2周+1天"));
    }

    /**
     * The user's "check" object in pregnancy_data, keyed by check number with values in seconds.
     */
    private JSONObject checks() throws Exception {
        return standIn.server().store().get("pregnancy_data", user.getString("userid")).getJSONObject("check");
    }

    private static java.util.List<String> texts(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }
}
