package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The main screen that the splash leads to: its four tabs, with the feed tab showing first. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // a phone with free storage: the host's file system reports none
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication())
                .saveCustomHost(server.host());
    }

    @After
    public void tearDown() {
        server.stop();
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void opensWithItsFourTabsAndTheFeed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<String>();
        collectShownTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首页", "发现", "消息", "我")));
        assertTrue(texts.toString(), texts.contains("广场"));
    }

    private static void collectShownTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectShownTexts(group.getChildAt(i), texts);
            }
        }
    }
}
