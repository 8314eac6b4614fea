/*
 * Checks the app's upgrade flow against the StandIn rule's server under Robolectric. Each test
 * publishes a "version" config section through publish, then opens the main screen with openMain,
 * which advances the main looper past the delayed check and returns the AlertDialog it shows. The
 * tests then press dialog buttons or read toasts, started intents and DownloadManager requests.
 * setUp clears the shared dialog record and the last-shown time first, because both would
 * otherwise carry over between tests.
 */
package com.obrabex.apps.guimiquan.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.download.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The upgrade: the main screen asks the stand-in's config for the version a second after it opens
 * (once a day), offers the upgrade, downloads the package from the stand-in and hands it to the
 * installer; and a "download" link handed to the system's download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The rule gives each test a running server whose URLs and config store the tests publish to
     * and download from.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ShadowDialog keeps the latest dialog across tests, so a dialog left from an earlier test
        // could otherwise pass the instanceof checks.
        ShadowDialog.reset();
        // the preferences helper is a process-wide singleton: no upgrade offered yet today
        SharedPerferencesUtils.initPerferencesUtils(context).saveLastShowUpgradeTime(0);
    }

    /** The stand-in publishes a version (as its config's "version" section). */
    private void publish(String lowest, String highest) throws Exception {
        // "lowest" is the version the update can no longer be skipped below, and "ver" is the
        // newest version. The download URL points back at the same server, so the later byte
        // comparison uses the package it serves.
        standIn.server().store().putConfig(16, "version", new JSONObject().put("lowest", lowest).put("ver", highest)
                .put("download", standIn.server().url("/download/app.apk"))
                .put("updates", new JSONArray().put("新的表情").put("修复了一些问题")));
    }

    /** Opens the main screen as the splash does and lets its upgrade check run; returns the dialog shown, or null. */
    private static AlertDialog openMain(final Activity[] main) throws Exception {
        // setup() drives the activity through create, start and resume, so any delayed work posted
        // on resume is now queued.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the paused main looper by 1.1 seconds lets a check delayed by about a second
        // run. Without it, the posted runnable would never fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The condition is checked again after waiting, so a dialog that never came, or was not an
        // AlertDialog, gives null rather than a cast failure.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        publish("1.0", "1.2");
        final Activity[] main = new Activity[1];
        AlertDialog dialog = openMain(main);
        assertNotNull("the upgrade dialog", dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("当前版本: 1.0") && message.contains("最新版本: 1.2") && message.contains("新的表情"));
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        StandIn.waitFor(() -> (install[0] = started(main[0], Intent.ACTION_VIEW)) != null);
        assertNotNull("the installer is asked", install[0]);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // This mirrors a fallback. The external cache directory is used when it exists; otherwise
        // the app's internal cache directory is used.
        File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "upgrade.apk");
        // The server's bytes are fetched again and compared with the saved file, so a truncated or
        // partial download fails this check.
        assertArrayEquals(fetch(standIn.server().url("/download/app.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aSkippedUpgradeIsNotOfferedAgainThatDay() throws Exception {
        publish("1.0", "1.2");
        final Activity[] main = new Activity[1];
        // Pressing the neutral button is what records the skip time that the next assertion reads.
        openMain(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs any click work posted to the main looper before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPerferencesUtils.initPerferencesUtils(context).getLastShowUpgradeTime() > 0);

        ShadowDialog.reset();
        // A second main screen opens within the same day, and its delayed check is run as before.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // not even asked: the check stops at the day's skip (a reply would have come within a second)
        final long end = System.nanoTime() + 1_000_000_000L;
        // The loop stops early if a dialog appears. Otherwise it stops after one second of
        // wall-clock time, so assertNull sees the full wait.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null || System.nanoTime() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void belowTheLowestVersionTheUpgradeCannotBeSkipped() throws Exception {
        publish("1.1", "1.2");
        AlertDialog dialog = openMain(new Activity[1]);
        Button skip = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // A skip button that cannot be pressed may be left out entirely (null) or present but
        // hidden. Either way is accepted.
        assertTrue(skip == null || !skip.isShown());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void atTheLatestVersionTheCheckSaysSo() throws Exception {
        // a post of a kind this version can't show offers the check
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // No version is published in this test. The check is called directly on a plain Activity,
        // and the test expects the "latest version" toast rather than a dialog.
        GmqUpgradeChecker.getInstance().check(screen);
        StandIn.waitFor(() -> context.getString(com.obrabex.apps.guimiquan.R.string.upgrade_tip_latest_version)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(context.getString(com.obrabex.apps.guimiquan.R.string.upgrade_tip_latest_version),
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aDownloadLinkGoesToTheSystemsDownloadManager() throws Exception {
        // DownloadManager requests that target external storage need a mounted state.
        // Robolectric's default state may not be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String url = standIn.server().url("/download/app.apk");
        // Uri.encode escapes the server URL's own "?", "&" and "/" characters, so they do not
        // split the gmq link's query parameters.
        LinkFactory.execute(screen, "gmq://download?url=" + Uri.encode(url) + "&title=闺蜜圈&desc=新版本");
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // the app keeps the id of the download it asked for
        long id = -1;
        for (String key : PreferenceUtil.getPreference(context).getAll().keySet()) {
            // The prefix "download_id_" is 12 characters long, so "download_id_42" gives 42. The
            // last matching key wins. If none matches, id stays -1 and getRequest finds nothing.
            id = key.startsWith("download_id_") ? Long.parseLong(key.substring(12)) : id;
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());

        assertEquals("闺蜜圈", shadowOf(request).getTitle().toString());
        // Only the suffix is checked, because the external storage root differs between
        // environments.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/gmq_download/闺蜜圈.apk"));
    }

    /** The screen screen started (among others) with action, or null. */
    private static Intent started(Activity screen, String action) {
        // getNextStartedActivity removes each intent it returns. Intents read here, including ones
        // that don't match, are gone for later calls.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null;
                next = shadowOf(screen).getNextStartedActivity()) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        // The URL is read directly, outside the app, to get the reference bytes.
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
