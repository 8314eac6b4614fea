/*
 * Tests PostIndexActivity as it is reached from a channel page or from the class list, and as
 * submitPost is driven directly. Each test signs in with GmsDetailActivityTest.signIn, fills
 * post_content, submits, and polls the server store for the post row. The last two tests keep
 * several post screens alive at once, or finish them early, to check that one submit's failure or
 * pictures do not reach another. The open, post and picture helpers build a screen with
 * post_add_type "2", a one-picture PostEntity with typeId "2", and a small PNG file in the cache
 * directory.
 */
package com.obrabex.apps.guimiquan.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.GmsChannelCommonActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivityTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Posting from a channel page: the post index takes the channel as its class, refuses a text
 * under five characters with its message, and sends the post, which then opens as a detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PostIndexActivityTest {

    /**
     * Each test gets its server store through this rule.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void postInAChannel() throws Exception {
        // The returned row's userid is checked later against the sender of the post.
        JSONObject me = GmsDetailActivityTest.signIn(standIn);
        // A bare Activity provides the context for building the channel intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GmsChannelCommonActivity channel = Robolectric.buildActivity(GmsChannelCommonActivity.class,
                new Intent(from, GmsChannelCommonActivity.class).putExtra("classId", "2").putExtra("name", "美妆")).setup().get();
        // menu_button starts the post screen asynchronously, so the test waits for a started
        // activity before taking it.
        StandIn.tap(channel.findViewById(R.id.menu_button));
        StandIn.waitFor(() -> org.robolectric.Shadows.shadowOf(channel).peekNextStartedActivity() != null);
        Activity post = StandIn.next(channel);
        assertTrue(post instanceof PostIndexActivity);

        ((TextView) post.findViewById(R.id.post_content)).setText("好看");
        // Two characters fall under the minimum, so the tip shows and no post row is written.
        StandIn.tap(post.findViewById(R.id.post_submit));
        assertEquals("内容至少要5个字", FeedScreens.lastTip());
        assertNull(standIn.server().store().first("posts", "content", "好看"));

        // a tap within 3 s of the last one is dropped as a double tap
        Thread.sleep(3100);
        ((TextView) post.findViewById(R.id.post_content)).setText("今天试了新的口红色号");
        // The earlier tap was more than 3 s ago, so this tap is not dropped.
        StandIn.tap(post.findViewById(R.id.post_submit));
        StandIn.waitFor(() -> standIn.server().store().first("posts", "content", "今天试了新的口红色号") != null);
        JSONObject sent = standIn.server().store().first("posts", "content", "今天试了新的口红色号");
        // fid carries the channel's classId "2" from the intent.
        assertEquals("2", sent.getString("fid"));
        assertEquals(me.getString("userid"), sent.getString("userid"));
        // After the row is written the screen finishes, shows the success tip and opens the
        // detail.
        StandIn.waitFor(post::isFinishing);
        assertEquals("发帖成功", FeedScreens.lastTip());
        Activity detail = StandIn.next(post);
        assertTrue(detail instanceof GmsDetailActivity);
        StandIn.waitFor(() -> FeedScreens.texts(detail).contains("今天试了新的口红色号"));
        // The detail shows the signed-in user's nickname next to the content.
        assertTrue(FeedScreens.texts(detail).contains("小雨"));
    }

    @Test
    public void aShopPostPicksItsClassFirst() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        // the shop channel's publish button, for a user with a shop, opens the class list
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // PostSortTypeActivity is opened directly, as the shop channel's publish button would open
        // it.
        com.obrabex.apps.guimiquan.post.type.PostSortTypeActivity types = Robolectric.buildActivity(
                com.obrabex.apps.guimiquan.post.type.PostSortTypeActivity.class,
                new Intent().setClass(from, com.obrabex.apps.guimiquan.post.type.PostSortTypeActivity.class)).setup().get();
        android.widget.ListView list = (android.widget.ListView) types.findViewById(R.id.page_post_sort_type_listview);
        // The adapter is set once the classes arrive, and only then can the rows be read.
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertTrue(FeedScreens.texts(types).containsAll(java.util.Arrays.asList("淘货", "情感", "美妆")));
        android.view.View row = FeedScreens.rowShowing(list, "美妆");
        // Picking a row finishes the class list and opens the post screen, which then posts with
        // fid "2".
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(types.isFinishing());
        Activity post = StandIn.next(types);
        assertTrue(post instanceof PostIndexActivity);
        ((TextView) post.findViewById(R.id.post_content)).setText("小店新到一批发夹");
        StandIn.tap(post.findViewById(R.id.post_submit));
        StandIn.waitFor(() -> standIn.server().store().first("posts", "content", "小店新到一批发夹") != null);
        assertEquals("2", standIn.server().store().first("posts", "content", "小店新到一批发夹").getString("fid"));
        StandIn.waitFor(post::isFinishing);
        assertTrue(post.isFinishing());
    }

    @Test
    public void postsThatFailAfterTheirScreenWasLeftDoNotBlockTheNext() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        // a text post sent with no network, its screen left before the failure comes
        PostIndexActivity text = open();
        ((TextView) text.findViewById(R.id.post_content)).setText("断网时写的一段话");
        // HOST is pointed at local port 1 so that this submit fails, and it is restored in finally
        // so the later posts reach the server.
        String host = ServerCfg.HOST;
        ServerCfg.HOST = "http://127.0.0.1:1";
        try {
            StandIn.tap(text.findViewById(R.id.post_submit));
            // The screen is finished right after the tap, so the failure arrives with no screen
            // left for it.
            text.finish();
            // The loading dialog closing marks the failure as handled.
            StandIn.waitFor(() -> !GmqLoadingDialog.isDialogShowing());
        } finally {
            ServerCfg.HOST = host;
        }
        // a picture post (as the content check hands it over) whose upload is refused after its screen was left
        PostIndexActivity photo = open();
        // submitPost is called directly with a PostEntity. The file holds PNG bytes under a .heic
        // name, and the server's reply is the format-error tip.
        PostIndexLogic.initCommontLogic().submitPost(photo, post("拍了一张新照片", picture("0.heic")));
        photo.finish();
        // The tip can only come from the picture post's failure, because photo was finished just
        // after the call.
        StandIn.waitFor(() -> "文件格式错误，仅限jpg/png/gif/amr".equals(FeedScreens.lastTip()));

        PostIndexActivity next = open();
        ((TextView) next.findViewById(R.id.post_content)).setText("联网以后再发一条");
        StandIn.tap(next.findViewById(R.id.post_submit));
        StandIn.waitFor(() -> standIn.server().store().first("posts", "content", "联网以后再发一条") != null);
        assertNotNull(standIn.server().store().first("posts", "content", "联网以后再发一条"));
        // The offline post is not retried into the store along with the next one.
        assertNull(standIn.server().store().first("posts", "content", "断网时写的一段话"));
    }

    @Test
    public void aPostFromAnotherScreenDoesNotTakeTheRunningUploadsPictures() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        // Two post screens are alive at the same time.
        PostIndexActivity first = open();
        PostIndexActivity second = open();
        // the first screen's picture post is going up when a text is sent from a second screen
        PostIndexLogic.initCommontLogic().submitPost(first, post("第一屏的照片帖子", picture("0.png")));
        ((TextView) second.findViewById(R.id.post_content)).setText("第二屏写的文字");
        // performClick is used here, not StandIn.tap.
        second.findViewById(R.id.post_submit).performClick();
        StandIn.waitFor(first::isFinishing);
        JSONObject sent = standIn.server().store().first("posts", "content", "第一屏的照片帖子");
        assertNotNull(sent);
        // One image means the second screen's text post left the running upload's pictures alone.
        assertEquals(1, sent.getJSONArray("imgs").length());
        // When the first screen finishes, the second screen's text is not yet in the store.
        assertNull(standIn.server().store().first("posts", "content", "第二屏写的文字"));
    }

    /**
     * Every screen opened here gets post_add_type "2".
     */
    private static PostIndexActivity open() {
        return Robolectric.buildActivity(PostIndexActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostIndexActivity.class).putExtra("post_add_type", "2")).setup().get();
    }

    /**
     * The entity carries typeId "2", the content and one picture path, as the content check would
     * hand it on.
     */
    private static PostEntity post(String content, String picture) {
        PostEntity entity = new PostEntity();
        entity.setTypeId("2");
        entity.setPostContent(content);
        entity.getFilePathList().add(picture);
        return entity;
    }

    /**
     * Writes a 4x4 RGB image as PNG into the cache directory under the given name, whatever its
     * extension, and returns the path.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
