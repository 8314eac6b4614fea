/*
 * Checks which splash the launcher screen shows, following the splash setting in the StandIn
 * server's store. The first test uses the app's own splash: a tap opens the main screen with a
 * link extra, and the splash's timer must not open anything after that. The second test sets the
 * store's "splash.showAD" to 1, so the ad splash runs; it receives no ad and hands over to the
 * next screen at once. Both tests start from a fresh install, which is why the ad path lands on
 * the guide.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.AppStart;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.WelcomeActivity;
import com.obrabex.apps.guimiquan.guide.GuideActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The splash (WelcomeActivity, the launcher) as the stand-in's splash config sets it: its own splash
 * image with a button that opens the main screen at its link, or the ad splash, which the ad SDK's
 * stand-in leaves empty (no ad is served) and which leads on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() throws Exception {
        // Resets the app to a first-install state against this test's server. The ad test relies
        // on this, because its expected next screen is the one a first start leads to.
        AppStart.freshInstall(standIn);
        // The flag is static, so its value outlives the previous test in the same JVM; clearing it
        // lets each splash issue its own request.
        SplashScreenLogic.isRequesting = false;
    }

    @Test
    public void theStandInsSplashShowsAndATapOpensTheMainScreenAtItsLink() throws Exception {
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The assertion below repeats this condition, so a wait that ends without the button text
        // fails on a plain check.
        StandIn.waitFor(() -> StandIn.texts(splash.getWindow().getDecorView()).contains("进入首页"));
        assertTrue(StandIn.texts(splash.getWindow().getDecorView()).contains("进入首页"));

        splash.findViewById(R.id.splash_screen_img_view).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call returns
        // only screens started after this one.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The link comes from the splash setting the server serves, so the extra must carry it
        // through unchanged.
        assertEquals("gmq://tab_gms", main.getStringExtra("link"));
        assertTrue(splash.isFinishing());
        // the splash's timer does not open a second screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theAdSplashShowsNoAdAndLeadsOnAtOnce() throws Exception {
        // Picks the ad splash instead of the app's own before the screen reads the setting during
        // setup.
        standIn.server().store().put("splash.showAD", 1);
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // well before the own splash's 2.5 s
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // No child in the ad container means no ad view was ever added, yet the screen still moved
        // on.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.gdt_splash_ad_container_layout)).getChildCount());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("a first start goes to the guide", GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
