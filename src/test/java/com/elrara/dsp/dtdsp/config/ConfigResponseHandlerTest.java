/*
 * Calls ConfigResponseHandler directly, without a server. It checks how a channel name from the
 * config answer becomes ConfigManager's static channelType and is reported to a ConfigListener.
 * The listener counts onSuccess calls in successes and ignores failures. setUp resets channelType
 * to -1 before each test.
 */
package com.elrara.dsp.dtdsp.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigResponseHandlerTest {
    private Application context;
    private int successes;

    private final ConfigListener listener = new ConfigListener() {
        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onFailure() {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigManager.channelType = -1;
    }

    @Test
    public void gdtIsRefusedOnlyOnADeviceMatchingSdkModelAndLauncherAtOnce() {
        // Adds a home-screen resolve entry, so the package manager reports this launcher for the
        // MAIN/HOME intent. The launcher is one of the three device traits the handler compares.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.oppo.launcher";
        home.activityInfo.name = "com.oppo.launcher.Launcher";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ShadowBuild.setModel("A0001");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set by reflection. The finally block restores
        // it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            new ConfigResponseHandler(context, listener).handleChannel("gdt");
            // With SDK level, model and launcher all matching, gdt is refused and channelType
            // stays -1. The listener still gets onSuccess once.
            assertEquals(-1, ConfigManager.getChannelType());
            assertEquals(1, successes);

            // Changing only the model breaks the match, so gdt is taken as channelType 1.
            ShadowBuild.setModel("A0002");
            new ConfigResponseHandler(context, listener).handleChannel("gdt");
            assertEquals(1, ConfigManager.getChannelType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void anUnknownChannelKeepsTheChannelInUse() throws Exception {
        ConfigManager.channelType = 1;
        ConfigResponseHandler handler = new ConfigResponseHandler(context, listener);

        // parseJson followed by onSuccess runs the same path as a fetched answer. An unknown
        // channel name leaves the earlier channelType 1 in place and still reports success.
        handler.onSuccess(handler.parseJson(new JSONObject("{\"data\":{\"channel\":\"other\"}}")));

        assertEquals(1, ConfigManager.getChannelType());
        assertEquals(1, successes);
    }
}
