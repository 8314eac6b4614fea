package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIdentityLabelStrategy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/** The identity label choice MainLogic opens for a user without labels, fed by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectIdentityLabelActivityTest {

    private StubServer server;
    private int env;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.on("/mobi/v7/user/label_get.json", request -> StubServer.ok(new JSONArray()
                .put(new JSONObject().put("id", "3").put("name", "辣妈"))
                .put(new JSONObject().put("id", "6").put("name", "学生"))));
        Context context = RuntimeEnvironment.getApplication();
        env = ReleaseConfig.CURR_ENV;
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost(server.host());
        ServerCfg.updateHost(context);
    }

    @After
    public void tearDown() {
        server.stop();
        ReleaseConfig.CURR_ENV = env;
    }

    @Test
    public void labelsFromTheServerAreShownAndATapSelectsOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectIdentityLabelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY", new ChangeIdentityLabelStrategy(new ArrayList<LabelEntity>()));
        intent.putExtras(bundle);
        SelectIdentityLabelActivity activity = Robolectric.buildActivity(SelectIdentityLabelActivity.class, intent).setup().get();
        TableLayout table = (TableLayout) activity.findViewById(R.id.select_identity_table);

        TextView mother = null;
        for (int i = 0; i < 200 && mother == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            mother = findLabel(table, "辣妈");
        }
        assertNotNull("the label list from the server", mother);
        assertNotNull(findLabel(table, "学生"));
        assertEquals("3", ((LabelEntity) mother.getTag()).getId());

        assertFalse(mother.isSelected());
        mother.performClick();
        assertTrue(mother.isSelected());
    }

    private static TextView findLabel(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.label_txt && name.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findLabel(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
