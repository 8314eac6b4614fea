/*
 * Drives a photo post end to end in Robolectric: two pictures are put into the media store, picked
 * on the photo wall, the first one edited with two stickers, and the post sent to the StandIn
 * server, whose store the tests then read. postPicturesWithStickers walks the editor, wall, photo
 * operate and sticker house screens in that order, and after each started screen finishes its
 * result is passed back with handBack, since Robolectric does not deliver activity results on its
 * own. handBack, pickTheOnePicture and putInMediaStore are static so PublishEditActivityTest can
 * use them too.
 */
package com.obrabex.apps.guimiquan.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.photooperate.PhotoOperateActivityTest;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.sticker.StickerGatherActivity;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** A photo post: pictures picked from the photo wall, one edited with a sticker, uploaded and sent. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPostTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Built fresh in setUp; every flow starts from its buttons.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // MainActivity is built last, so it starts signed in and with both pictures already in the
        // media store.
        standIn.signIn();
        // a new process for each test: no publishing queue or sticker pictures of the one before
        PublishCenter.clean();
        PhotoStickerBitmapStorage.clearMemoryCache();
        // Two colours make the pictures differ; the wall shows them after one other cell, which is
        // why it waits for three children and ticks cells 1 and 2.
        putInMediaStore("red.png", Color.RED);
        putInMediaStore("green.png", Color.GREEN);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void picturesFromTheWallWithStickersAreUploadedAndPosted() throws Exception {
        JSONObject post = postPicturesWithStickers();
        // Both picked pictures come back as imgs entries, and each filename with a leading slash
        // must name an image the store holds, showing the upload happened.
        JSONArray imgs = post.getJSONArray("imgs");
        assertEquals(2, imgs.length());
        for (int i = 0; i < 2; i++) {
            String filename = imgs.getJSONObject(i).getString("filename");
            assertNotNull(filename, standIn.server().store().image("/" + filename));
        }
        // Only the first picture was edited, so imgs[0] carries the stickers in the order they
        // were placed: 小花 from the strip, then 好开心 from the sticker house.
        JSONArray stickers = imgs.getJSONObject(0).getJSONArray("sticker");
        assertEquals(2, stickers.length());
        assertEquals("[小花, 好开心]", Arrays.asList(stickers.getJSONObject(0).getString("name"),
                stickers.getJSONObject(1).getString("name")).toString());
        // Placing sticker 1 leaves a sticker_uses row for the poster with that sticker_id.
        assertEquals("1", standIn.server().store().first("sticker_uses", "userid", post.getString("userid")).getString("sticker_id"));
    }

    /**
     * A sticker on a post's picture opens its gather (as the picture browser's sticker tag does):
     * the sticker's page lists the pictures that carry it, and a picture opens the browser.
     */
    @Test
    public void stickerGatherShowsThePostedPictureInThePictureBrowser() throws Exception {
        // Reuses the posted pictures, then opens the gather page of sticker 1 from the main
        // screen.
        postPicturesWithStickers();
        StickerGatherActivity.start(main, "1");
        Activity gather = StandIn.next(main);
        // The page is ready once its header text shows; its grid fills later from the server, so
        // the children are polled separately.
        StandIn.waitFor(() -> StandIn.texts(gather.getWindow().getDecorView()).contains("小花贴纸"));
        assertTrue(StandIn.texts(gather.getWindow().getDecorView()).contains("小花"));
        GridView pictures = ((ScrollGridView) gather.findViewById(R.id.fragment_sticker_gather_scroll_grid)).getRefreshableView();
        StandIn.waitFor(() -> pictures.getChildCount() > 0);

        // Clicking the first picture opens the picture browser, whose texts must list both
        // stickers of the posted picture.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        StandIn.waitFor(() -> FeedScreens.browser() != null);
        assertTrue(StandIn.texts(FeedScreens.browser().getWindow().getDecorView()).toString(),
                StandIn.texts(FeedScreens.browser().getWindow().getDecorView()).containsAll(Arrays.asList("小花", "好开心")));
    }

    /** The photo post of both wall pictures, the first with two stickers; returns its row. */
    private JSONObject postPicturesWithStickers() throws Exception {
        // The feed's add button opens the editor, and option_pic opens the photo wall from it.
        main.findViewById(R.id.gms_add_new_subject).performClick();
        Activity editor = StandIn.next(main);
        ((EditText) editor.findViewById(R.id.publish_input_edit)).setText("晒晒今天的照片");
        StandIn.tap(editor.findViewById(R.id.option_pic));

        Activity wall = StandIn.next(editor);
        GridView grid = (GridView) wall.findViewById(R.id.photo_wall_gridview_l);
        // Three cells means both pictures are shown; after ticking two, the finish label reads 2
        // of a maximum of 9.
        StandIn.waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).findViewById(R.id.photo_wall_checkbox).performClick();
        grid.getChildAt(2).findViewById(R.id.photo_wall_checkbox).performClick();
        assertTrue(StandIn.texts(wall.getWindow().getDecorView()).contains("完成(2/9)"));
        wall.findViewById(R.id.photo_wall_finish_txt).performClick();
        // handBack gives the wall's result to the editor, whose photo area then shows the count 2.
        handBack(editor, wall);
        assertTrue(StandIn.texts(editor.getWindow().getDecorView()).contains("2"));

        // Tapping the first chosen picture opens the photo operate screen with its sticker strip.
        editor.findViewById(R.id.photo_container_item_view_photo_img).performClick();
        Activity operate = StandIn.next(editor);
        AdapterView<?> strip = (AdapterView<?>) operate.findViewById(R.id.photo_sticker_list_view);
        // Sticker 1 can be placed only once its picture is in BitmapLoader's cache, so the wait
        // covers both the strip's rows and that cached bitmap.
        String flower = standIn.server().store().get("stickers", "1").getString("img");
        StandIn.waitFor(() -> strip.getChildCount() > 0 && BitmapLoader.getCahceImageBitmap(flower) != null);
        // the stand-in's recommended stickers lead the strip, before the ones the app brings
        assertEquals("1", ((PhotoStickerBaseEntity) strip.getAdapter().getItem(0)).id);
        // Tapping strip item 0 places sticker 1; the head layout then opens the sticker house,
        // where sticker 3 is found by the view tagged with its img value.
        PhotoOperateActivityTest.tap(strip, 0);
        StandIn.tap(operate.findViewById(R.id.photo_sticker_head_layout));
        Activity house = StandIn.next(operate);
        String happy = standIn.server().store().get("stickers", "3").getString("img");
        // a sticker is used once its picture is in the cache (the view may show a placeholder before)
        StandIn.waitFor(() -> house.getWindow().getDecorView().findViewWithTag(happy) != null
                && BitmapLoader.getCahceImageBitmap(happy) != null);
        house.getWindow().getDecorView().findViewWithTag(happy).performClick();
        // Picking a sticker finishes the house at once; its result reaches the operate screen, and
        // the post button there finishes that screen with the edited picture for the editor.
        assertTrue(house.isFinishing());
        handBack(operate, house);
        operate.findViewById(R.id.photo_operate_post_btn).performClick();
        StandIn.waitFor(operate::isFinishing);
        handBack(editor, operate);

        // Send uploads the pictures and the post; the editor finishing and the success toast are
        // polled together.
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> editor.isFinishing() && "发帖成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject post = standIn.server().store().first("posts", "content", "晒晒今天的照片");
        assertNotNull(post);
        return post;
    }

    /** The screen that from started for a result has finished: its result goes back to from. */
    public static void handBack(Activity from, Activity started) throws Exception {
        // Takes the intent from last started for a result and delivers started's result code and
        // intent to it, as the system does when started finishes; from must have started exactly
        // that screen, or the wrong request receives the result.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        StandIn.waitFor(() -> true);
    }

    /** Ticks the one picture of the photo wall that from has opened and hands it back with 完成. */
    public static void pickTheOnePicture(Activity from) throws Exception {
        // Meant for a media store holding one picture: the wall then has two cells, and the one at
        // index 1 is ticked.
        Activity wall = StandIn.next(from);
        GridView grid = (GridView) wall.findViewById(R.id.photo_wall_gridview_l);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.photo_wall_checkbox).performClick();
        wall.findViewById(R.id.photo_wall_finish_txt).performClick();
        handBack(from, wall);
    }

    /** A picture as the camera leaves it: a file and its row in the media store. */
    public static void putInMediaStore(String name, int color) throws Exception {
        // A row is inserted first so the media store assigns the file's path, read back from the
        // DATA column; only then is the file written at that path.
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // A 200 by 150 bitmap filled with one colour, saved as a PNG at full quality.
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The assigned folder may not exist yet, so it is created before the file is opened.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // SIZE is set afterwards because the file's length is known only once it has been written.
        ContentValues size = new ContentValues();
        size.put(MediaStore.Images.Media.SIZE, new File(path).length());
        context.getContentResolver().update(uri, size, null, null);
    }
}
