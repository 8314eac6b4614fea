/*
 * Walks the app's start-up as a user would under Robolectric. Activities are opened through
 * ActivityController, and the main looper and real time are advanced in small ticks so timers and
 * background requests finish. Each started Intent is turned into the next screen. opened keeps
 * every controller so the later start can tear them all down. printed remembers the texts last
 * printed per screen, so a screen is printed again only if it changed. The StandIn rule supplies
 * the stub server and resets app singletons before the test runs.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guide.GuideActivity;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.LoginArea;

/**
 * The start (README): runs the launcher under Robolectric against the backend stand-in, which the
 * app reaches through its custom-host setting, and prints each screen that shows (its activity and
 * its visible texts). A first start goes from the splash to the guide, is swiped through it, taps
 * its sign-in button and signs in by phone as the stand-in's user, reaching the four tabs; a later
 * start goes from the splash straight to them. Run with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public StandIn standIn = new StandIn();

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    private final Map<Activity, List<String>> printed = new HashMap<Activity, List<String>>();

    @Test
    public void start() throws Exception {
        // a phone's screen is touched, not keyed: lists select no row and keep their heads in view
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // freshInstall clears the account and preference singletons so the app starts signed out
        // and shows the guide.
        freshInstall(standIn);
        System.out.println("== first start");
        // follow walks through screens until one stays. On a first start that must be the guide.
        Activity screen = follow(open(WelcomeActivity.class, null));
        assertEquals(GuideActivity.class, screen.getClass());

        ViewPager pages = (ViewPager) screen.findViewById(R.id.function_guide_viewpager);
        // Swipes until the last page. Each swipe must advance exactly one page, so a swipe that
        // does nothing fails the test instead of looping forever.
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            int page = pages.getCurrentItem();
            swipeLeft(pages);
            assertEquals("a swipe turns the page", page + 1, pages.getCurrentItem());
            System.out.println("  (swiped to page " + (pages.getCurrentItem() + 1) + " of "
                    + pages.getAdapter().getCount() + ")");
        }
        print(screen);
        // The sign-in button lives on the guide's last page, and next picks up the login screen it
        // starts.
        screen.findViewById(R.id.guide_exit_btn_login).performClick();
        screen = next(screen);
        assertEquals(LoginIndexActivity.class, screen.getClass());

        ((EditText) screen.findViewById(R.id.activity_login_index_account_input)).setText(LoginArea.PHONE);
        ((EditText) screen.findViewById(R.id.activity_login_index_passwd_input)).setText("123456");
        System.out.println("  (typed " + LoginArea.PHONE + " and the password, tapped 登录)");
        screen.findViewById(R.id.activity_login_index_loginbtn).performClick();
        screen = next(screen);
        assertEquals(MainActivity.class, screen.getClass());
        // The test requires LoginBusiness to report signed in, not only the change of screen.
        assertTrue(LoginBusiness.getInstance().isLogon());
        // tabs returns one text list per tab in tab order: feed, find, messages, me. So index 2 is
        // messages and 3 is me.
        List<List<String>> tabs = tabs(screen);
        assertTrue("the feed tab: " + tabs.get(0), tabs.get(0).contains("广场"));
        assertTrue("the messages tab shows its tip: " + tabs.get(2), tabs.get(2).contains("还没有消息"));
        assertTrue("the me tab shows the user: " + tabs.get(3), tabs.get(3).contains("安安"));
        assertTrue("the me tab shows its head: " + tabs.get(3),
                tabs.get(3).contains("闺蜜号：未设置") && tabs.get(3).contains("我的发言"));

        System.out.println("== later start");
        // Every screen of the first start is paused, stopped and destroyed, so the next open is a
        // new launch. freshInstall is not called again, so the sign-in state from the first start
        // is still in place.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        screen = follow(open(WelcomeActivity.class, null));
        assertEquals(MainActivity.class, screen.getClass());
    }

    /**
     * A first start: a fresh install, signed out. The account system and the preferences helper are
     * process-wide singletons that keep the context (and so the account and the settings, such as
     * the guide's version) of the test that made them first.
     */
    public static void freshInstall(StandIn standIn) throws Exception {
        // Nulls every static field whose type is the class itself, whatever its name. The
        // singletons are then built again on this test's application at their next use.
        for (Class<?> singleton : new Class<?>[] {AccountSystem.class, SharedPerferencesUtils.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Re-initialized after the reset on this test's application, and the custom host saved so
        // the app's requests reach the stub server.
        LoginBusiness.getInstance().init(RuntimeEnvironment.getApplication());
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication())
                .saveCustomHost(standIn.server().host());
    }

    /** Taps the four tabs of the main screen in turn, prints what each shows and returns it. */
    private static List<List<String>> tabs(Activity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // Tab ids in pager order: clicking the i-th tab must bring pager page i.
        int[] tabs = {R.id.main_tab_gms, R.id.main_tab_find, R.id.main_tab_msg, R.id.main_tab_mine};
        List<List<String>> shown = new ArrayList<List<String>>();
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(i, pager.getCurrentItem());
            System.out.println("TAB " + ((TextView) main.findViewById(tabs[i])).getText());
            // The ViewPager keeps neighbouring pages as children too. Only the page whose left
            // edge equals the scroll offset is on screen. For example, with width 1080 and scrollX
            // 2160, the shown page is the one whose left is 2160.
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (page.getLeft() == pager.getScrollX()) {
                    printTexts(page);
                    shown.add(StandIn.texts(page));
                }
            }
        }
        return shown;
    }

    /**
     * setup runs create, start, resume and makes the activity visible. The controller is kept for
     * teardown, and the screen is printed at once.
     */
    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        print(controller.get());
        return controller.get();
    }

    /** Lets the screen's timers and requests run and opens the screen it starts, if any. */
    private Activity next(Activity from) throws Exception {
        // Up to 60 ticks. Each sleeps 50 ms so background threads can answer and advances the
        // looper by 100 ms. In all that is about 3 s of real time and 6 s of looper time.
        for (int tick = 0; tick < 60; tick++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity consumes the intent, so a started screen is opened only once.
            // Intents without a component are not followed.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                // The screen being left is printed again only if its texts changed since it was
                // last printed, for example after a request filled it in.
                if (!StandIn.texts(from.getWindow().getDecorView()).equals(printed.get(from))) {
                    print(from);
                }
                return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            }
        }
        // If no screen started within the ticks, the same activity is returned, which follow takes
        // as the end.
        return from;
    }

    /** Follows the screens the app opens by itself until one stays. */
    private Activity follow(Activity screen) throws Exception {
        // Each call to next starts from the screen just opened, and the loop stops when next
        // returns its own argument.
        for (Activity next = next(screen); next != screen; next = next(screen)) {
            screen = next;
        }
        return screen;
    }

    private static void settle() throws Exception {
        // 20 ticks, about 1 s of real time and 2 s of looper time, for taps that start requests
        // but no new screen.
        for (int tick = 0; tick < 20; tick++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger dragged from the right of the view to its left. */
    private static void swipeLeft(View view) {
        // Drags from 90% to 10% of the width at mid-height, in 10 moves 20 ms apart. For example,
        // width 1000 gives x values 900, 820 and so on down to 100.
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
        // A second of looper time lets the pager's settling scroll run before the current item is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * printed stores the texts just printed, so next can tell whether this screen has changed
     * since.
     */
    private void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        printed.put(screen, StandIn.texts(screen.getWindow().getDecorView()));
    }

    private static void printTexts(View view) {
        for (String text : StandIn.texts(view)) {
            System.out.println("  " + text);
        }
    }
}
