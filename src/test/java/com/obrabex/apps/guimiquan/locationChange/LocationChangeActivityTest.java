package com.obrabex.apps.guimiquan.locationChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a city from the list read from the citys.json asset. */
@RunWith(RobolectricTestRunner.class)
public class LocationChangeActivityTest {

    @Test
    public void tappedCityIsHandedBackWithItsCode() {
        LocationChangeActivity activity = Robolectric.buildActivity(LocationChangeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.location_change_listView);

        // with no last location the first row offers a retry and choosing it doesn't close the screen
        list.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());

        // rows after it: 北京, 成都, 广州 ...
        list.performItemClick(null, 3, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("广州", result.getStringExtra("city"));
        assertEquals("440100", result.getStringExtra("code"));
    }
}
