package com.obrabex.apps.guimiquan.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomHostActivityTest {

    @Test
    public void enteredHostIsKeptAsTheCustomHost() {
        CustomHostActivity activity = Robolectric.buildActivity(CustomHostActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_ET)).setText("http://localhost:18080");
        activity.findViewById(R.id.okbtn).performClick();

        assertEquals("http://localhost:18080",
                SharedPerferencesUtils.initPerferencesUtils(activity).getCustomHost());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyInputKeepsTheScreenOpen() {
        CustomHostActivity activity = Robolectric.buildActivity(CustomHostActivity.class).setup().get();
        activity.findViewById(R.id.okbtn).performClick();

        assertTrue(!activity.isFinishing());
    }
}
