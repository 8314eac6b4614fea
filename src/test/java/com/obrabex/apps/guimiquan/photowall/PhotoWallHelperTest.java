/*
 * Checks PhotoWallHelper.openPhotowall from a bare host activity: with a positive limit it starts
 * PhotoWallActivity carrying the limit and the "from" page, and with a limit of 0 it starts
 * nothing.
 */
package com.obrabex.apps.guimiquan.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallHelperTest {

    @Test
    public void openPhotowallStartsTheWallWithItsLimitAndSourcePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Limit 3, from the "word" page.
        PhotoWallHelper.openPhotowall(host, 3, "word");

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("word", started.getStringExtra("from"));
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, started).setup().get();
        // Building the wall from the captured intent shows "完成(0/3)", 0 picked out of 3, so the
        // limit travels in the intent.
        assertEquals("完成(0/3)", ((TextView) wall.findViewById(R.id.photo_wall_finish_txt)).getText().toString());
    }

    @Test
    public void aLimitBelowOneOpensNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The two-argument overload, with a limit of 0.
        PhotoWallHelper.openPhotowall(host, 0);

        // No intent was recorded, so no activity was started.
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }
}
