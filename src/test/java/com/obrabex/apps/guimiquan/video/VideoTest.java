/*
 * Drives the video screens under Robolectric: the full screen player and its download, the
 * recorder's folder and wall pickers, the cover editor, and the player's release when its view
 * comes back. The Phone provider, created under the authority media, keeps video rows in an
 * in-memory table. It also registers each file's size, length and frames with
 * ShadowMediaMetadataRetriever, so the pickers and the cover editor read lengths that match the
 * rows. Each test first seeds the store of the StandIn server or a Phone. It reaches each started
 * screen through StandIn.next and polls with StandIn.waitFor before asserting on results that
 * appear after a tap.
 */
package com.obrabex.apps.guimiquan.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReadOnlyProvider;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.publish.VideoPostEntityKeeper;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;
import com.obrabex.apps.guimiquan.video.play.VideoFullScreenActivity;
import com.obrabex.apps.guimiquan.video.play.VideoItemView;
import com.obrabex.apps.guimiquan.video.play.player.IVideoPlayView;
import com.obrabex.apps.guimiquan.video.play.player.VideoPlayer;
import com.obrabex.apps.guimiquan.videowall.VideoPreviewActivity;
import com.obrabex.apps.guimiquan.videowall.VideoSetActivity;
import com.obrabex.apps.guimiquan.videowall.VideoWallActivity;
import com.pili.pldroid.player.AVOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/** The full screen player, and picking a video from the phone's folders for the recorder. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Gives each test the server behind server(); the tests seed its store and read from it
     * directly.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void fullScreenPlayerShowsTheVideoAndDownloadsIt() throws Exception {
        // Mounted external storage with space registered for the download to write into: 1<<20 =
        // 1048576 blocks, of which 1<<19 = 524288 are both free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // 17 bytes served at the path the first entity names; the saved file must later have
        // exactly this length.
        byte[] video = "a published video".getBytes("UTF-8");
        standIn.server().store().putFile("/video/v1.mp4", video);
        // A bare Activity hosts the item view, so the full screen button has an activity to start
        // the player from.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        VideoItemView item = new VideoItemView(detail);
        detail.setContentView(item);
        // The last argument, 15, is the value the player must show as 00:15 in the assertion
        // below.
        item.setup(new VideoEntity("p1", "/video/v1.mp4", "/video/v1.png", 480, 640, 15), false);

        item.findViewById(R.id.videoitem_iv_fullscreen).performClick();
        // The player is built from the intent that the item's full screen button started, via
        // StandIn.next.
        VideoFullScreenActivity player = (VideoFullScreenActivity) StandIn.next(detail);
        View root = player.getWindow().getDecorView();
        // The collected texts are also the failure message, so a miss shows what the screen held.
        assertTrue(StandIn.texts(root).toString(), StandIn.texts(root).contains("00:15"));

        // The first tap on the content hides the title bar; a second tap on the same layout comes
        // before the download button is pressed.
        player.findViewById(R.id.contentLayout).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.titleLayout).getVisibility());
        player.findViewById(R.id.contentLayout).performClick();
        player.findViewById(R.id.downLoaderImageBtn).performClick();
        // The toast is polled for rather than read at once, since the download's result appears
        // after the click has returned.
        StandIn.waitFor(() -> "视频已下载到guimiquan".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("视频已下载到guimiquan", ShadowToast.getTextOfLatestToast());
        // The file lands under data/<package>/guimiquan on external storage, and its length must
        // equal the 17 bytes served.
        File[] saved = new File(Environment.getExternalStorageDirectory(),
                "data/" + player.getPackageName() + "/guimiquan").listFiles();
        assertEquals(video.length, saved[0].length());

        // a live's playback, whose video the CDN doesn't hold, is not downloaded
        String playback = standIn.server().store().first("posts", "type", "8").getJSONObject("liveVideo").getString("resource");
        // The same item view is reused with a second entity, so the next full screen tap opens a
        // separate player for it.
        item.setup(new VideoEntity("p2", playback, "/live/cover-earlier.png", 480, 640, 15), false);
        item.findViewById(R.id.videoitem_iv_fullscreen).performClick();
        VideoFullScreenActivity live = (VideoFullScreenActivity) StandIn.next(detail);
        live.findViewById(R.id.downLoaderImageBtn).performClick();
        StandIn.waitFor(() -> "下载失败，请检查网络并重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败，请检查网络并重试", ShadowToast.getTextOfLatestToast());
        // Still one file, so the failed download left nothing beside the first video.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "data/" + player.getPackageName() + "/guimiquan").listFiles().length);
    }

    @Test
    public void aVideoPickedFromAFolderGoesToThePostAndClosesTheRecorder() throws Exception {
        // Three rows in two folders, with lengths of 12000 ms, 8000 ms and 20*60*1000 = 1200000
        // ms; only clip's path is kept, because the finished post must name exactly that path.
        Phone phone = Robolectric.buildContentProvider(Phone.class).create("media").get();
        String clip = phone.video("Camera", "clip.mp4", "video/mp4", 12000);
        phone.video("Camera", "old.3gp", "video/3gpp", 8000);
        phone.video("Download", "long.mp4", "video/mp4", 20 * 60 * 1000);

        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        // Started with t1, a topic name and 2; the name is read back from the post's
        // getTopicString at the end.
        VideoRecordActivity.start(publish, "t1", "护肤心得", 2);
        // The recorder is built from the intent that start() sent, so it gets those extras; the
        // controller is kept so a new intent can reach it later.
        ActivityController<VideoRecordActivity> recorder = Robolectric.buildActivity(VideoRecordActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup();
        // no camera here: the recorder has no preview to record from
        recorder.get().findViewById(R.id.video_record_btn).performClick();
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
        recorder.get().findViewById(R.id.video_record_gallery).performClick();
        // The gallery button opens the folder list, whose rows fill in later, hence the wait.
        VideoSetActivity folders = (VideoSetActivity) StandIn.next(recorder.get());
        ListView list = folders.findViewById(R.id.video_set_listitem);
        StandIn.waitFor(() -> list.getChildCount() > 0);
        // the 20 minute video is past the recorder's 10 minutes, so its folder is left out
        assertEquals(java.util.Arrays.asList("Camera", "(2)"), StandIn.texts(list));

        // Opening the Camera row starts the wall, whose cells show each length as mm:ss: 12000 ms
        // as 00:12 and 8000 ms as 00:08.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VideoWallActivity wall = (VideoWallActivity) StandIn.next(folders);
        AdapterView<?> grid = wall.findViewById(R.id.video_wall_gv);
        StandIn.waitFor(() -> grid.getChildCount() > 1);
        List<String> texts = StandIn.texts(grid);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("00:12", "00:08")));

        // The 00:08 cell is the video/3gpp file, and finishing its preview is refused with the
        // toast checked below.
        VideoPreviewActivity other = preview(wall, grid, "00:08");
        other.findViewById(R.id.preview_finish_txt).performClick();
        assertEquals("只支持mp4格式的视频哦~", ShadowToast.getTextOfLatestToast());

        // The 00:12 mp4 is accepted. Finishing starts an activity; the wait only peeks at it, and
        // it is then taken and handed to the recorder as a new intent.
        VideoPreviewActivity preview = preview(wall, grid, "00:12");
        preview.findViewById(R.id.preview_finish_txt).performClick();
        StandIn.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        recorder.newIntent(shadowOf(preview).getNextStartedActivity());
        // Receiving that intent finishes the recorder. The post kept for the publish activity then
        // carries the clip's path, the topic name and a nonempty cover file.
        assertTrue(recorder.get().isFinishing());
        VideoPostEntity post = VideoPostEntityKeeper.get(publish);
        assertEquals(clip, post.getVideoPaht());
        assertEquals("护肤心得", post.getTopicString());
        assertTrue(new File(post.getPreviewpath()).length() > 0);
    }

    @Test
    public void aVideoTickedInTheWallStaysTickedAfterScrollingAway() throws Exception {
        // Thirty rows give the grid room to scroll the first cell out of view.
        Phone phone = Robolectric.buildContentProvider(Phone.class).create("media").get();
        for (int i = 0; i < 30; i++) {
            phone.video("Camera", "clip" + i + ".mp4", "video/mp4", 12000);
        }
        Activity folders = Robolectric.buildActivity(Activity.class).setup().get();
        // The wall is opened directly on the Camera folder, without going through the recorder or
        // the folder list.
        VideoWallActivity.start(folders, new VideoSelectedStragegy("t1", "护肤心得", 2), "Camera");
        VideoWallActivity wall = (VideoWallActivity) StandIn.next(folders);
        AbsListView grid = wall.findViewById(R.id.video_wall_gv);
        StandIn.waitFor(() -> grid.getChildCount() > 1);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.video_wall_item_cb)).performClick();
        // Runs whatever the tick posted to the main looper before the grid moves.
        shadowOf(Looper.getMainLooper()).idle();

        // its cell goes off the screen and is used for other videos, then comes back
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 300 px each, idling after each one so layout and cell reuse happen
            // between steps.
            grid.scrollListBy(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without this check, a grid that never moved would make the final check prove nothing.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        // Scrolls back in steps until position 0 is the first visible item again.
        while (grid.getFirstVisiblePosition() > 0) {
            grid.scrollListBy(-300);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Child 0 is position 0 again, so its box must still hold the tick it got before it left
        // the screen.
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.video_wall_item_cb)).isChecked());
    }

    @Test
    public void theCoverIsChosenFromTwelveFramesOfTheVideo() throws Exception {
        Phone phone = Robolectric.buildContentProvider(Phone.class).create("media").get();
        // 12000 ms registers twelve frames, at seconds 0 to 11; second 12 fails second < 12 even
        // though 12000 <= 12000.
        String clip = phone.video("Camera", "clip.mp4", "video/mp4", 12000);
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        // The extras name the file and its length in ms, which matches the duration the Phone
        // registered.
        Intent intent = new Intent(publish, VideoPreviewEditActivity.class)
                .putExtra("video_file", clip).putExtra("video_time", 12000L);
        VideoPreviewEditActivity edit = Robolectric.buildActivity(VideoPreviewEditActivity.class, intent).setup().get();
        // Waits for the loading layout to be hidden before choosing a cover.
        StandIn.waitFor(() -> edit.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        // Making the cover finishes the activity with a result whose file_path points to a
        // nonempty file.
        edit.findViewById(R.id.preview_make_text).performClick();

        assertTrue(edit.isFinishing());
        Intent result = shadowOf(edit).getResultIntent();
        assertTrue(new File(result.getStringExtra("file_path")).length() > 0);
    }

    @Test
    public void aVideoWhoseLengthTheDecoderCannotReadClosesTheCoverScreen() throws Exception {
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        // This file has no Phone row and no metadata in ShadowMediaMetadataRetriever, so the
        // decoder has no length to give for it.
        File clip = new File(publish.getExternalFilesDir(null), "nolength.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        Intent intent = new Intent(publish, VideoPreviewEditActivity.class)
                .putExtra("video_file", clip.getPath()).putExtra("video_time", 12000L);
        // video_time still says 12000 ms, yet the activity must close because the decoder gives no
        // length.
        VideoPreviewEditActivity edit = Robolectric.buildActivity(VideoPreviewEditActivity.class, intent).setup().get();

        StandIn.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
    }

    @Test
    public void aPlayerThatEndsWhileSwitchingViewsIsReleasedWithItsTimerWhenTheViewComesBack() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // A view that answers every call with null, giving the player something to attach and
        // detach without any layout.
        IVideoPlayView view = (IVideoPlayView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IVideoPlayView.class}, (proxy, method, args) -> null);
        VideoPlayer player = new VideoPlayer(detail, "http://127.0.0.1/v1.mp4", view, null, new AVOptions(), false);
        // the engine starts rendering (its stand-in calls no listener), the view goes full screen,
        // the video ends meanwhile and the view comes back
        Method renderStart = VideoPlayer.class.getDeclaredMethod("onVideoRenderStart");
        // onVideoRenderStart is private, so it is called by reflection to play the engine's render
        // start.
        renderStart.setAccessible(true);
        renderStart.invoke(player);
        // The order matters: the view leaves first, the video stops while it is gone, and only
        // then does the view return.
        player.detachPlayView();
        player.stop();
        player.attachPlayView(view);

        assertTrue(player.isStoped());
        // The timer and the media player must both be nulled, not just the player.
        for (String name : new String[] {"_timer", "_mediaPlayer"}) {
            Field field = VideoPlayer.class.getDeclaredField(name);
            field.setAccessible(true);
            assertNull(name, field.get(player));
        }
    }

    /** Opens the preview of the video whose length the grid shows, and ticks it. */
    private static VideoPreviewActivity preview(VideoWallActivity wall, AdapterView<?> grid, String length) {
        // Only the children that are laid out are searched, so the wanted length has to be on
        // screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (StandIn.texts(grid.getChildAt(i)).contains(length)) {
                // Position and id are both the child index, which equals the adapter position only
                // while the grid is unscrolled.
                grid.performItemClick(grid.getChildAt(i), i, i);
                VideoPreviewActivity preview = (VideoPreviewActivity) StandIn.next(wall);
                ((CheckBox) preview.findViewById(R.id.preview_checkbox)).setChecked(true);
                return preview;
            }
        }
        // No cell on screen showed that length.
        throw new AssertionError("no video of " + length);
    }

    /**
     * The phone's media store for the test: its videos in a table like the system's, asked the
     * way the system's provider answers (the selection in brackets), and their files, sizes and
     * first frames, which the phone's decoder gives.
     */
    public static class Phone extends ReadOnlyProvider {
        /**
         * In-memory database holding the single video table for as long as this provider lives.
         */
        private SQLiteDatabase db;
        /**
         * Counter for date_modified: each added video takes the next value, 1, 2, 3 and so on, so
         * the values follow the order of adding.
         */
        private long modified;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // The column names follow the system's video table, so the app's projections and
            // selections run against it unchanged.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER,"
                    + " duration INTEGER, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        /**
         * Makes one video: a 2048-byte file under the app's external files folder, its row and its
         * decoder metadata, and returns the path the row stores. Calling it twice with one name
         * rewrites the file and adds a second row.
         */
        String video(String folder, String name, String mime, long duration) throws Exception {
            File dir = new File(getContext().getExternalFilesDir(null), folder);
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("mime_type", mime);
            // Read back from the file, so _size is always 2048.
            row.put("_size", file.length());
            row.put("duration", duration);
            row.put("bucket_display_name", folder);
            row.put("date_modified", ++modified);
            db.insert("video", null, row);
            DataSource source = DataSource.toDataSource(file.getPath());
            // Metadata is keyed by the file's path, the same source the app opens: width 480,
            // height 640 and the given duration.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(duration));
            // One 48x64 frame per whole second, with times in microseconds, up to the duration and
            // at most twelve: 8000 ms gives seconds 0 to 8, which is nine frames, while 12000 ms
            // and 1200000 ms give twelve each.
            for (long second = 0; second * 1000 <= duration && second < 12; second++) {
                ShadowMediaMetadataRetriever.addFrame(source, second * 1000000,
                        Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            }
            return file.getPath();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored: every query goes to the video table with the caller's
            // projection, selection, arguments and sort, and no grouping.
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("video");
            return query.query(db, projection, selection, args, null, null, sort);
        }
    }
}
