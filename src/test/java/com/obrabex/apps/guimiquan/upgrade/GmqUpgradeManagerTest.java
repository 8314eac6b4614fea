package com.obrabex.apps.guimiquan.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.upgrade.UpgradeParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upgrade decision: below the lowest version the upgrade is forced (no skip, no cancel),
 * between lowest and highest it may be skipped, at the highest the user is told it is the latest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GmqUpgradeManagerTest {

    private Activity activity;
    private int skipped;
    private int latest;
    private GmqBaseUpgradeCallback callback;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginBusiness.getInstance().init(activity);
        // device reports of the forced dialog go to a closed loopback port
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(activity).saveCustomHost("127.0.0.1:9");
        ServerCfg.updateHost(activity);
        callback = new GmqBaseUpgradeCallback(activity) {
            @Override
            public void onSkipUpgrade() {
                skipped++;
            }

            @Override
            public void onLatestVersion() {
                latest++;
            }
        };
    }

    private AlertDialog check(String current) {
        UpgradeParam param = new UpgradeParam(current, "2.0", "2.3", "http://127.0.0.1:9/app.apk", "fixes");
        new GmqUpgradeManager(activity, param, callback).check();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpgradeCanBeSkipped() {
        AlertDialog dialog = check("2.1");
        assertTrue(dialog.isShowing());
        Button skip = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, skipped);
    }

    @Test
    public void forcedUpgradeOffersNoWayOut() {
        AlertDialog dialog = check("1.9.9");
        assertTrue(dialog.isShowing());
        Button skip = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(skip == null || skip.getVisibility() != View.VISIBLE);
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void latestVersionShowsNoDialog() {
        AlertDialog dialog = check("2.3");
        assertNull(dialog);
        assertEquals(1, latest);
        assertEquals(0, skipped);
    }
}
