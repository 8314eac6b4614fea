/*
 * Drives BackendCfgCenter through the app's screens against the StandIn server. Each test begins
 * as a fresh start: it clears the BackendCfgCenter and CfgMgr singletons and the dialog record.
 * The posting test then seeds the server's disaster_recovery section, opens MainActivity so it
 * loads the configs, and taps a channel's post button. It does this twice, calling the @Before
 * step again by hand in between, so the second start's answer has to replace the first. The other
 * test points HOST at a port with no listener and asks for a type that has no default.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.GmsChannelCommonActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.libs.common.task.CfgMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * The config centre against the stand-in's config: the main screen loads it a few seconds after it
 * opens, and a channel's post button then follows its function switches (shows the stand-in's tip
 * while posting is closed); a later start picks up a change. A config with no default fails while
 * nothing is cached and no answer comes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCfgCenterTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Context context;

    @Before
    public void aNewStartOfTheApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // both are process-wide singletons holding the last start's configs
        setStatic(BackendCfgCenter.class, "_instance", null);
        setStatic(CfgMgr.class, "_instance", null);
        // Drops the dialogs recorded so far, so a null getLatestDialog later means this start
        // showed no tip.
        ShadowDialog.reset();
    }

    /** The stand-in opens or closes posting (config section "disaster_recovery"). */
    private void posting(boolean open) throws Exception {
        // Only add_thread changes: "1" closes posting and "0" opens it; the desc text is the tip
        // the channel page must show.
        standIn.server().store().putConfig(512, "disaster_recovery", new JSONObject().put("close", new JSONObject()
                .put("items", new JSONObject().put("save_info", "0").put("add_topic", "0").put("add_post", "0")
                        .put("add_thread", open ? "0" : "1"))
                .put("desc", "发帖功能维护中，晚点再来")));
    }

    /** Opens the main screen as the splash does and lets it load the configs (after 4 s). */
    private static void startApp() throws Exception {
        // setup() takes the screen through create, start and resume, which schedules the delayed
        // config load.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The paused main looper only moves its own clock, so idling 5 s runs the load that is due
        // after 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A further 1.5 s of wall-clock time lets the config requests started on other threads get
        // their answers.
        final long end = System.nanoTime() + 1_500_000_000L;
        StandIn.waitFor(() -> System.nanoTime() > end);
    }

    /** Taps the post button of a channel's page (as a channel link opens it); returns the page. */
    private Activity tapPost() throws Exception {
        // The channel page needs classId and name as extras, as a channel link passes them.
        Intent intent = new Intent(context, GmsChannelCommonActivity.class).putExtra("classId", "1").putExtra("name", "美妆");
        Activity channel = Robolectric.buildActivity(GmsChannelCommonActivity.class, intent).setup().get();
        StandIn.tap(channel.findViewById(R.id.menu_button));
        // A closed post function shows a dialog and an open one starts an activity, so the wait
        // ends on either.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(channel).peekNextStartedActivity() != null);
        StandIn.waitFor(() -> true);
        return channel;
    }

    @Test
    public void postingClosedByTheStandInShowsItsTipUntilALaterStartFindsItOpen() throws Exception {
        standIn.signIn();
        posting(false);
        startApp();
        Activity channel = tapPost();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The dialog text must contain the desc seeded by posting(false).
        assertTrue("the stand-in's tip", StandIn.texts(tip.getWindow().getDecorView()).contains("发帖功能维护中，晚点再来"));
        assertFalse(openedPublishing(channel));

        posting(true);
        // The @Before method runs only once per test, so the restart is made by hand: the dialog
        // record is reset and the singletons are cleared again.
        ShadowDialog.reset();
        aNewStartOfTheApp();
        startApp();
        // the main screen's load replaced the answer kept from the last start
        channel = tapPost();
        // Because the record was reset just before this start, null here means no tip was shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(openedPublishing(channel));
    }

    @Test
    public void aConfigWithoutDefaultFailsWhenNothingIsKeptAndNoAnswerComes() throws Exception {
        // Binding port 0 picks a free loopback port; the socket is closed at once, so HOST names a
        // port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerCfg.HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // Index 0 records onFail and index 1 records that any callback came, so the wait ends on
        // success as well and the assert then tells them apart.
        final boolean[] failed = new boolean[2];
        // the search words (type 5)
        BackendCfgCenter.getInstance(context).get(5, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int type, IBackendCfg cfg) {
                failed[1] = true;
            }

            @Override
            public void onFail(int type) {
                failed[0] = true;
                failed[1] = true;
            }
        });
        StandIn.waitFor(() -> failed[1]);
        assertTrue(failed[0]);
    }

    /** Whether the publishing screen was opened (the main screen may open others too, e.g. the label choice). */
    private static boolean openedPublishing(Activity channel) {
        boolean opened = false;
        // getNextStartedActivity removes each intent it returns, so the loop drains every start
        // and reports true if any of them was PostIndexActivity.
        for (Intent next = shadowOf(channel).getNextStartedActivity(); next != null;
                next = shadowOf(channel).getNextStartedActivity()) {
            opened |= PostIndexActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return opened;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds private fields, and a null target in set addresses the static
        // field.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
