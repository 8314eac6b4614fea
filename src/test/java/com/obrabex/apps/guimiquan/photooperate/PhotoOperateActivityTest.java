/*
 * Runs the photo editor on a small PNG it writes itself, then posts and reads the
 * PhotoContainerItemEntity handed back in the result intent. The editor does its work
 * asynchronously, so every wait goes through idle in bounded loops of up to 100 rounds. idle both
 * sleeps the test thread and advances the main looper's clock. One test picks a frame by a
 * synthetic touch and expects a processed file; the other posts straight away and expects the
 * entity back with no edits.
 */
package com.obrabex.apps.guimiquan.photooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameFragment;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The photo editor that the post editor opens on a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoOperateActivityTest {

    @Test
    public void framedPhotoIsSavedAndHandedBack() throws Exception {
        PhotoOperateActivity activity = open();
        // The tool pages live in this pager; the frame button moves it.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_operate_fragment_viewpager);

        activity.findViewById(R.id.photo_operate_frame_btn).performClick();
        // The frame tool is page 2.
        assertEquals(2, pager.getCurrentItem());
        View framePage = null;
        // The frame page is found among the support fragments; if none matched, framePage stays
        // null and the next lookup fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoFrameFragment) {
                framePage = fragment.getView();
            }
        }
        ViewGroup frames = (ViewGroup) framePage.findViewById(R.id.listview);
        // Index 1 is the second frame in the list, which the result reports as "frame_1001".
        tap(frames, 1);
        activity.findViewById(R.id.photo_operate_post_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Posting saves the framed photo asynchronously; the loop idles until the activity
        // finishes, giving up after 100 rounds.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle();
        }

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PhotoContainerItemEntity back = (PhotoContainerItemEntity) shadow.getResultIntent()
                .getSerializableExtra("photo_item_entity");
        assertEquals("frame_1001", back.getFrameListEntity().id);
        // The processed path points at a real file written during saving.
        assertTrue(new File(back.getProcessedPhotoPath()).isFile());
    }

    @Test
    public void unchangedPhotoGoesBackWithoutEdits() throws Exception {
        PhotoOperateActivity activity = open();
        activity.findViewById(R.id.photo_operate_post_btn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle();
        }

        PhotoContainerItemEntity back = (PhotoContainerItemEntity) shadowOf(activity)
                .getResultIntent().getSerializableExtra("photo_item_entity");
        // Posting without edits leaves both the processed path and the frame null.
        assertNull(back.getProcessedPhotoPath());
        assertNull(back.getFrameListEntity());
    }

    private static PhotoOperateActivity open() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 120×90 solid blue bitmap; PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoOperateActivity.class);
        // The extra key is the same "photo_item_entity" that the result intent uses.
        intent.putExtra("photo_item_entity", new PhotoContainerItemEntity(photo.getPath()));
        ActivityController<PhotoOperateActivity> controller =
                Robolectric.buildActivity(PhotoOperateActivity.class, intent).setup();
        PhotoOperateActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_operate_fragment_viewpager);
        // Waits until the adapter is set and at least three pages exist, since the frame page is
        // index 2.
        for (int i = 0; i < 100 && (pager.getAdapter() == null || pager.getChildCount() < 3); i++) {
            idle();
        }
        assertNotNull("the photo is loaded and the tools are shown", pager.getAdapter());
        return activity;
    }

    /** A finger tap on the list's child at index, as the list's gesture detector sees it. */
    public static void tap(ViewGroup list, int index) throws InterruptedException {
        View child = list.getChildAt(index);
        int[] at = new int[2];
        child.getLocationOnScreen(at);
        float x = at[0] + child.getWidth() / 2f;
        float y = at[1] + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching to the list rather than the child lets the list's own gesture handling
        // decide the click. DOWN and UP share the down time and come 50 ms apart at one point,
        // which reads as a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Five idle rounds give the tap's reaction time to run.
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // The real 30 ms sleep lets work on other threads progress; idleFor then runs the
        // main-looper tasks that fall due within 100 ms of clock time.
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
