package com.obrabex.apps.guimiquan.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.videowall.IVideoSelectedStragegy;
import com.obrabex.apps.guimiquan.videowall.VideoSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Test
    public void recorderOpensWithTopicAndItsGalleryPicksWithinTheRecordingLimits() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecordActivity.start(host, "t1", "topic", 2);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();

        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        recorder.findViewById(R.id.video_record_gallery).performClick();

        Intent gallery = Shadows.shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoSetActivity.class.getName(), gallery.getComponent().getClassName());
        IVideoSelectedStragegy stragegy = null;
        for (String key : gallery.getExtras().keySet()) {
            if (gallery.getExtras().get(key) instanceof IVideoSelectedStragegy) {
                stragegy = (IVideoSelectedStragegy) gallery.getExtras().get(key);
            }
        }
        assertEquals(2 * 1000, stragegy.getMinDuration());
        assertEquals(10 * 60 * 1000, stragegy.getMaxDuration());
    }

    @Test
    public void clearAndDestroyClosesTheRecorder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecordActivity.start(host, null, null, 0);
        ActivityController<VideoRecordActivity> controller =
                Robolectric.buildActivity(VideoRecordActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        assertFalse(controller.get().isFinishing());

        VideoRecordActivity.startToClearAndDestroy(host);
        controller.newIntent(Shadows.shadowOf(host).getNextStartedActivity());

        assertTrue(controller.get().isFinishing());
    }
}
