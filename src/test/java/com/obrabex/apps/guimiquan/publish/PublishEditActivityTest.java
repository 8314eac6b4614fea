/*
 * Tests the publish editor through Robolectric against the StandIn server: a plain text post from
 * the feed, a topic post with an emoji, a vote, an article with a picture, an article kept as a
 * draft after losing the network and sent from the draft box, and a video post. Most tests open
 * the editor with openFromFeed, fill it with type or writeArticle, press send, wait on sent, and
 * then look the row up with post. setUp signs in, clears the publish queue and builds the main
 * screen for each test; openFromFeed pauses that screen, and the feed test resumes it to see the
 * new post in the stream.
 */
package com.obrabex.apps.guimiquan.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.newest.GmsNewFragment;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftNotSyncModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftServerModel;
import com.obrabex.apps.guimiquan.publish.article.PublishArticleEditActivity;
import com.obrabex.apps.guimiquan.publish.article.PublishArticleEditFragment;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.video.VideoPostEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Publishing from the feed's and a topic's publish buttons, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishEditActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The controller is kept beside the activity so tests can pause and resume the main screen, as
     * leaving it and coming back would.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn.signIn();
        PublishCenter.clean(); // a new process for each test: the queue of the one before is gone
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    /** The feed's publish button opens the editor; the post is checked, sent and shown in the stream. */
    @Test
    public void textPostFromTheFeedShowsInTheStream() throws Exception {
        Activity editor = openFromFeed();
        type(editor, "今天天气真好呀");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        // sent is true only when the editor has finished and the success toast has shown.
        StandIn.waitFor(() -> sent(editor));
        // Resuming the main screen, which openFromFeed paused, brings it back before its texts are
        // polled for the new post.
        mainScreen.resume();
        StandIn.waitFor(() -> StandIn.texts(main.getWindow().getDecorView()).contains("今天天气真好呀"));

        assertTrue(editor.isFinishing());
        assertNotNull(post("今天天气真好呀"));
        assertTrue(StandIn.texts(main.getWindow().getDecorView()).toString(),
                StandIn.texts(main.getWindow().getDecorView()).contains("今天天气真好呀"));
        // 最新 (loaded on its first showing) holds the post once
        main.findViewById(R.id.gms_tab_new).performClick();
        // newestList finds the 最新 page's list among the fragments; the frequency check shows the
        // post is listed once, not twice.
        ListView newest = newestList();
        StandIn.waitFor(() -> newestContents(newest).contains("今天天气真好呀"));
        assertEquals(newestContents(newest).toString(), 1, java.util.Collections.frequency(newestContents(newest), "今天天气真好呀"));
    }

    /** A topic's publish button opens the editor on that topic; an emoji from the face panel goes into the post. */
    @Test
    public void postFromATopicWithAnEmojiGoesToThatTopic() throws Exception {
        // Topic row "1" supplies the image and title for the editor's topic; 0, 2 and the nulls
        // are passed as they stand.
        JSONObject topic = standIn.server().store().get("topics", "1");
        PublishEditActivity.start(main, new PublishExtrasEntity(PublishTopicSearchTopicEntity
                .createPublishTopicSearchTopicEntity("1", topic.getString("img"), topic.getString("title"), 0), null, 2, null));
        Activity editor = StandIn.next(main);
        type(editor, "分享一个小技巧");
        // option_face opens the face panel, a ViewPager whose pages each hold a GridView; clicking
        // the first item adds that emoji's text at the cursor.
        StandIn.tap(editor.findViewById(R.id.option_face));
        ViewPager faces = (ViewPager) editor.findViewById(R.id.face_viewpage);
        StandIn.waitFor(() -> faces.getChildCount() > 0);
        GridView page = (GridView) ((ViewGroup) faces.getChildAt(0)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        String typed = ((EditText) editor.findViewById(R.id.publish_input_edit)).getText().toString();
        // type left the cursor at the end, so the emoji's text follows the typed words.
        assertEquals("分享一个小技巧[微笑]", typed);
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));

        // The row's topic_id ties the post to topic 1.
        assertEquals("1", post(typed).getString("topic_id"));
        assertTrue(editor.isFinishing());
    }

    /** A vote needs both choices: without them the code's message shows; with them the vote is sent. */
    @Test
    public void voteIsSentWithItsTwoChoices() throws Exception {
        Activity editor = openFromFeed();
        type(editor, "周六去爬山还是看电影");
        // option_vote adds the two choice fields; sending with them empty shows the message and
        // leaves the editor open, so the same editor is filled and sent again.
        StandIn.tap(editor.findViewById(R.id.option_vote));
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        assertEquals("请填写两个投票选项", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.papprove_edittext)).setText("爬山");
        ((EditText) editor.findViewById(R.id.oppose_edittext)).setText("看电影");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));

        JSONObject vote = post("周六去爬山还是看电影");
        // A vote is stored as type 4, with its two choices under agree and disagree.
        assertEquals(4, vote.getInt("type"));
        assertEquals("爬山", vote.getString("agree"));
        assertEquals("看电影", vote.getString("disagree"));
    }

    /**
     * The title switches the editor to an article: a title, text and a picture from the photo
     * wall, previewed, then sent with the picture uploaded into its place in the body.
     */
    @Test
    public void articleWithAPictureIsPreviewedAndSent() throws Exception {
        // With one picture in the media store, the wall opened by addPic has the two cells that
        // pickTheOnePicture expects.
        PhotoPostTest.putInMediaStore("sea.png", Color.BLUE);
        Activity editor = openFromFeed();
        EditText body = writeArticle(editor, "海边一日游", "早上出发去海边，风很大。");
        editor.findViewById(R.id.addPic).performClick();
        PhotoPostTest.pickTheOnePicture(editor);
        // The picked picture enters the body as an [img] marker at the cursor, which writeArticle
        // left at the end of the text.
        StandIn.waitFor(() -> body.getText().toString().contains("[img]"));

        // The preview screen must show the title and the text before the article is sent.
        editor.findViewById(R.id.gmq_activity_publish_edit_preview).performClick();
        Activity preview = StandIn.next(editor);
        StandIn.waitFor(() -> true);
        assertTrue(StandIn.texts(preview.getWindow().getDecorView()).toString(),
                StandIn.texts(preview.getWindow().getDecorView()).containsAll(Arrays.asList("海边一日游", "早上出发去海边，风很大。")));

        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));
        // An article is stored as type 7, and its content is a JSON string holding the title and a
        // body array of items.
        JSONObject article = post("海边一日游");
        assertEquals(7, article.getInt("type"));
        JSONObject content = new JSONObject(article.getString("content"));
        assertEquals("海边一日游", content.getString("title"));
        String picture = null;
        // Keeps the filename of the last img item in the body; with one picture that is its only
        // one, and picture stays null if the body has none.
        for (int i = 0; i < content.getJSONArray("body").length(); i++) {
            JSONObject item = content.getJSONArray("body").getJSONObject(i);
            picture = "img".equals(item.getString("type")) ? item.getString("filename") : picture;
        }
        assertNotNull("the picture's uploaded file stands in the body", standIn.server().store().image("/" + picture));
    }

    /**
     * An article that can't go out (the phone loses its network as it is sent) is kept as a
     * draft; the draft box's list holds it, and from there it is opened again and sent.
     */
    @Test
    public void failedArticleIsKeptAsADraftAndSentFromTheDraftBox() throws Exception {
        Activity editor = openFromFeed();
        writeArticle(editor, "周末读书笔记", "这本书讲的是一个关于成长的故事。");
        // Losing the network is simulated by clearing the shadow's active network; the current
        // network info is kept to restore it later.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final ShadowConnectivityManager network = shadowOf(connectivity);
        final NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // onCreate clears the network as the publish center takes the new article, so the article
        // is queued before its send fails; the other callbacks do nothing.
        PublishCenter.IObserver goingOut = new PublishCenter.IObserver() {
            public void onCreate(ThreadsEntity entity) {
                network.setActiveNetworkInfo(null);
            }

            public void onProgress(String id, int progress) {
            }

            public void onFailed(ThreadsEntity entity) {
            }

            public void onDelete(ThreadsEntity entity) {
            }

            public void onSuccess(String id, PostItemBaseEntity jsonData) {
            }
        };
        PublishCenter.getInstance().register(goingOut);
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> "文章发布失败，请前往草稿箱查看".equals(ShadowToast.getTextOfLatestToast()));
        // The observer is unregistered once the failure toast shows, so it can't clear the network
        // again when the draft is sent later.
        PublishCenter.getInstance().unregister(goingOut);
        assertEquals("文章发布失败，请前往草稿箱查看", ShadowToast.getTextOfLatestToast());
        // The failed article must not have reached the store.
        assertEquals(null, post("周末读书笔记"));

        // The network is restored before the drafts are synced and listed, since both go to the
        // server.
        network.setActiveNetworkInfo(connected);
        // The draft box (PostDraftActivity, a screen of the me part) first sends the drafts kept
        // on the phone to the stand-in, then lists them; a row opens its draft in the editor.
        List<PostDraftEntity> listed = new ArrayList<PostDraftEntity>();
        // requestDrafts runs only in onFinished, so the draft kept on the phone is on the server
        // before the list is fetched; the listed drafts are collected and polled for.
        PostDraftNotSyncModel.getInstance().uploadNotUploadedDrafts(progress -> { }, new PostDraftNotSyncModel.UploadNotSyncDraftCallback() {
            public void onFinished() {
                PostDraftServerModel.requestDrafts(main, new PostDraftServerModel.RequestDraftsStatusEntity(),
                        new PostDraftServerModel.RequestCallback() {
                            public void onSucc(List<PostDraftEntity> drafts) {
                                listed.addAll(drafts);
                            }

                            public void onFail() {
                            }
                        });
            }

            public void onFail() {
            }
        });
        StandIn.waitFor(() -> !listed.isEmpty());
        // The first listed draft must be the failed article; its fields reopen it in the article
        // editor, with 4 passed as it stands.
        PostDraftEntity draft = listed.get(0);
        assertEquals("周末读书笔记", draft.getTitle());
        PublishArticleEditActivity.start(main, new PublishArticleEditFragment.PublishArticleExtraEntity(draft.getContentJson(), 4,
                draft.getId(), draft.getTitle(), draft.getTopicId(), draft.getTopicName(), draft.getCreateTime(), draft.getVersion()));
        Activity again = StandIn.next(main);
        StandIn.waitFor(() -> StandIn.texts(again.getWindow().getDecorView()).contains("周末读书笔记"));
        // The article editor has its own send button; the resent row's content must hold the
        // article's text.
        again.findViewById(R.id.publish_article_edit_send_txt).performClick();
        StandIn.waitFor(() -> sent(again));
        assertTrue(again.isFinishing());
        assertTrue(post("周末读书笔记").getString("content").contains("这本书讲的是一个关于成长的故事。"));
    }

    /**
     * A user in the video white list gets the video option, which opens the recorder; a video
     * picked there (the recorder's gallery hands it over as VideoPostEntityKeeper) is sent with
     * its cover, both uploaded.
     */
    @Test
    public void pickedVideoIsUploadedWithItsCoverAndSent() throws Exception {
        // video_white is set on the user's row, and MainActivity is rebuilt afterwards, because
        // the one from setUp was built before the flag existed.
        JSONObject me = standIn.server().store().first("users", "phone", StandIn.PHONE);
        standIn.server().store().update("users", me.getString("id"), new JSONObject().put("video_white", true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card, for the recorder
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> true);
        main.findViewById(R.id.gms_add_new_subject).performClick();
        // The editor is built by hand from the intent main started, so the test holds its
        // controller and can pause and resume it.
        ActivityController<PublishEditActivity> screen = Robolectric.buildActivity(PublishEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        PublishEditActivity editor = screen.get();
        type(editor, "海边的浪花好美");
        StandIn.tap(editor.findViewById(R.id.option_video));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick(); // "on a slow network?" yes
        // option_video starts the recorder; only its class name is checked, and the recorder
        // itself never runs.
        assertEquals("com.obrabex.apps.guimiquan.video.VideoRecordActivity",
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // The video file holds only the header made by mp4(480, 640, 12), and the cover is a 48 by
        // 64 JPEG beside it.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File video = new File(dir, "wave.mp4");
        Files.write(video.toPath(), mp4(480, 640, 12));
        File cover = new File(dir, "wave.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 12000 ms and 480 by 640 match the header; VideoPostEntityKeeper.save stores the pick,
        // and after pause and resume the editor must show the video's delete button.
        VideoPostEntity picked = new VideoPostEntity(video.getPath(), 12000, 480, 640, false, 1);
        picked.setPreviewPath(cover.getPath());
        VideoPostEntityKeeper.save(editor, picked);
        screen.pause().resume();
        assertTrue(editor.findViewById(R.id.video_delete_btn).isShown());

        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));
        JSONObject post = post("海边的浪花好美");
        // A video post is stored as type 6 with width, height and duration; its uploaded resource
        // has the local file's length, and imgs holds one entry.
        assertEquals(6, post.getInt("type"));
        JSONObject sentVideo = post.getJSONObject("video");
        assertEquals(Arrays.asList(480, 640, 12000), Arrays.asList(sentVideo.getInt("width"),
                sentVideo.getInt("height"), sentVideo.getInt("duration")));
        assertEquals(video.length(), standIn.server().store().image("/" + sentVideo.getString("resource")).length);
        assertEquals(1, post.getJSONArray("imgs").length());
    }

    /** The header of an mp4 file: its movie header (duration) and one track of width x height. */
    private static byte[] mp4(int width, int height, int seconds) {
        // Box sizes: ftyp is 16 (size, type, brand, minor version), moov is 8 plus mvhd 108 plus
        // trak 8 plus tkhd 92, so the buffer is 16 + 8 + 108 + 8 + 92 = 232 bytes.
        ByteBuffer mp4 = ByteBuffer.allocate(16 + 8 + 108 + 8 + 92);
        mp4.putInt(16).put("ftypisom".getBytes()).putInt(0);
        mp4.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        // mvhd: version and flags, creation and modification times zero, timescale 1000 and
        // duration seconds * 1000, so 12 s gives 12000; 28 bytes written plus 80 skipped zero
        // bytes make 108.
        mp4.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        mp4.position(mp4.position() + 80);
        mp4.putInt(8 + 92).put("trak".getBytes());
        mp4.putInt(92).put("tkhd".getBytes());
        // tkhd: its 8 header bytes plus 76 skipped zero bytes, then width and height as 16.16
        // fixed point, e.g. 480 << 16 = 31457280, making 8 + 76 + 8 = 92.
        mp4.position(mp4.position() + 76);
        mp4.putInt(width << 16).putInt(height << 16);
        return mp4.array();
    }

    /** A text under five characters shows the code's message and is never sent. */
    @Test
    public void tooShortTextShowsItsMessage() throws Exception {
        // The row count before the attempt; the same count afterwards shows nothing was sent.
        int posts = standIn.server().store().list("posts").size();
        Activity editor = openFromFeed();
        // One character, under the five-character minimum.
        type(editor, "好");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.post_thread_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, standIn.server().store().list("posts").size());
    }

    /** The list of the feed's 最新 page. */
    private ListView newestList() {
        // Looks through main's fragments and their child fragments for GmsNewFragment; returns
        // null if the 最新 page has not been created yet.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof GmsNewFragment) {
                    return ((GmsNewFragment) page).getListView().getRefreshableView();
                }
            }
        }
        return null;
    }

    /** The post texts of the list's rows, in order. */
    private static List<String> newestContents(ListView list) {
        List<String> contents = new ArrayList<String>();
        for (List<String> row : FeedScreens.rows(list)) {
            // Index 2 of each row's texts is taken as the post text.
            contents.add(row.get(2));
        }
        return contents;
    }

    private Activity openFromFeed() throws Exception {
        // The feed's add button appears only after setup, so it is waited for; main is then
        // paused, as a screen covering it would do.
        StandIn.waitFor(() -> main.findViewById(R.id.gms_add_new_subject) != null);
        main.findViewById(R.id.gms_add_new_subject).performClick();
        Activity editor = StandIn.next(main);
        mainScreen.pause();
        StandIn.waitFor(() -> true);
        return editor;
    }

    /** Switches the editor to an article through its title, and writes one; returns the body. */
    private static EditText writeArticle(Activity editor, String title, String text) throws Exception {
        // The title opens a popup list whose first item switches the editor to an article, with
        // editTitle and editContent under the 写文章 header.
        editor.findViewById(R.id.gmq_activity_publish_edit_title).performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fddl_list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        StandIn.waitFor(() -> editor.findViewById(R.id.editTitle) != null);
        assertTrue(StandIn.texts(editor.getWindow().getDecorView()).contains("写文章"));
        ((EditText) editor.findViewById(R.id.editTitle)).setText(title);
        EditText body = (EditText) editor.findViewById(R.id.editContent);
        body.setText(text);
        // Focus and a cursor at the end make a picture added later land after the text.
        body.requestFocus();
        body.setSelection(body.length());
        return body;
    }

    /** The editor closed and the post's reply came back. */
    private static boolean sent(Activity editor) {
        return editor.isFinishing() && "发帖成功".equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity editor, String text) {
        EditText input = (EditText) editor.findViewById(R.id.publish_input_edit);
        input.setText(text);
        // The cursor goes to the end so inserted text, such as an emoji, is appended.
        input.setSelection(text.length());
    }

    /**
     * Returns the first row whose content contains the text rather than equals it, so an article
     * whose content is a JSON string is found by its title; null if none matches.
     */
    private JSONObject post(String content) {
        for (JSONObject row : standIn.server().store().list("posts")) {
            if (row.optString("content").contains(content)) {
                return row;
            }
        }
        return null;
    }
}
