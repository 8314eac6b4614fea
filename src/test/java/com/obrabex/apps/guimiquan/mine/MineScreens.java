/*
 * Shared helpers for the "me" tests: signing in with fresh models, reaching the tab and its
 * entries, and letting screens settle. They also stand in for the system when it starts activities
 * and hands back results. Call signIn before openTab, fromTab or info, since those screens read
 * the models it sets up. Every wait polls through StandIn.waitFor. shown and laidOutUntil advance
 * the main looper's clock by 50 ms on each poll, so delayed posts and layout passes run. next and
 * deliver cover screens that start, or finish, only after a request.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obrabex.apps.guimiquan.InstanceManager;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Helpers of the "me" tests: the tab as a user reaches it, results handed back, screens let settle. */
public final class MineScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private MineScreens() {
    }

    /**
     * Signs in and sets up the user's models as the sign-in screens do after a sign-in; the
     * models that the app keeps across sign-ins (profile, friends, blacklist, groups) start afresh.
     */
    public static JSONObject signIn(StandIn standIn) throws Exception {
        // These models are singletons, so they outlive a test. Clearing them before signing in
        // keeps one test's profile, friends, blacklist or groups from showing in the next.
        MineInfoModel.instance().close();
        MineFriendModel.instance().cleanUp();
        MBILModel.instance().cleanUp();
        MineGroupModel.cleanUp();
        JSONObject user = standIn.signIn();
        // Runs after the sign-in, so the login instances are set up for the user just signed in.
        InstanceManager.initLoginInstance(RuntimeEnvironment.getApplication());
        return user;
    }

    /** The main screen, touched as a user does (lists then keep their headers in view), on the "me" tab. */
    public static ActivityController<MainActivity> openTab() throws Exception {
        // Set before setup(), so the first layout already runs in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_mine).performClick();
        return controller;
    }

    /** The profile screen, opened as the tab's avatar opens it (once the tab has read the profile). */
    public static MineInfoActivity info() throws Exception {
        // Set on completion and on error alike, so the wait ends either way; a failed sync still
        // opens the screen.
        final AtomicBoolean done = new AtomicBoolean();
        MineInfoModel.instance().syncInfoFromNetwork(new MineInfoModel.Callback() {
            @Override
            public void onComplete() {
                done.set(true);
            }

            @Override
            public void onError() {
                done.set(true);
            }
        });
        StandIn.waitFor(done::get);
        return Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class)).setup().get();
    }

    /** The screen that an entry of the tab (a view id of its head) opens. */
    public static Activity fromTab(int entry) throws Exception {
        // A fresh main screen on every call, already switched to the tab.
        MainActivity main = openTab().get();
        // Wait for 我的圈子 so the tab's head is filled and laid out before its entry is clicked.
        shown(tab(main), "我的圈子");
        tab(main).findViewById(entry).performClick();
        // No wait here: the entry's click must start its screen at once. Use next for screens that
        // start after a request.
        return StandIn.next(main);
    }

    public static View tab(MainActivity main) {
        // Takes the fourth fragment of the support fragment manager as the tab. With fewer than
        // four fragments, List.get throws IndexOutOfBoundsException.
        return main.getSupportFragmentManager().getFragments().get(3).getView();
    }

    /** Lets the main looper run, with the clock (so layout passes run too), until view shows text. */
    public static List<String> shown(final View view, final String text) throws Exception {
        // Texts are read again after the wait, so the result includes all that is shown at that
        // moment, not just the awaited text.
        laidOutUntil(() -> StandIn.texts(view).contains(text));
        return StandIn.texts(view);
    }

    /** Lets the main looper run, with the clock (so layout passes run too), until done. */
    public static void laidOutUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        StandIn.waitFor(() -> {
            // idleFor moves the paused clock 50 ms and runs whatever falls due. A post delayed 2 s
            // is therefore reached after about forty polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }

    /** The screen that from starts next, waiting for it (some start after a request). */
    public static Activity next(final Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so StandIn.next can still take it
        // afterwards.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return StandIn.next(from);
    }

    /** Hands child's result back to from once child finishes, as the system does. */
    public static void deliver(Activity from, final Activity child) throws Exception {
        StandIn.waitFor(child::isFinishing);
        // receiveResult pairs the child's own start intent with its request code, then calls
        // from's onActivityResult with the child's result code and data.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
