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
import android.widget.ListView;
import android.graphics.Color;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import java.util.List;

import stubserver.PublishArea;
import stubserver.Store;
import stubserver.StubServer;

/** Publishing from the feed's and a topic's publish buttons, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishEditActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn.signIn();
        PublishCenter.clean(); // a new process for each test: the queue of the one before is gone
        feedPathsUntilMerged(standIn.server());
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    /** The feed's publish button opens the editor; the post is checked, sent and shown in the stream. */
    @Test
    public void textPostFromTheFeedShowsInTheStream() throws Exception {
        Activity editor = openFromFeed();
        type(editor, "今天天气真好呀");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));
        mainScreen.resume();
        StandIn.waitFor(() -> StandIn.texts(main.getWindow().getDecorView()).contains("今天天气真好呀"));

        assertTrue(editor.isFinishing());
        assertNotNull(post("今天天气真好呀"));
        assertTrue(StandIn.texts(main.getWindow().getDecorView()).toString(),
                StandIn.texts(main.getWindow().getDecorView()).contains("今天天气真好呀"));
    }

    /** A topic's publish button opens the editor on that topic; an emoji from the face panel goes into the post. */
    @Test
    public void postFromATopicWithAnEmojiGoesToThatTopic() throws Exception {
        JSONObject topic = standIn.server().store().get("topics", "1");
        PublishEditActivity.start(main, new PublishExtrasEntity(PublishTopicSearchTopicEntity
                .createPublishTopicSearchTopicEntity("1", topic.getString("img"), topic.getString("title"), 0), null, 2, null));
        Activity editor = StandIn.next(main);
        type(editor, "分享一个小技巧");
        editor.findViewById(R.id.option_face).performClick();
        ViewPager faces = (ViewPager) editor.findViewById(R.id.face_viewpage);
        StandIn.waitFor(() -> faces.getChildCount() > 0);
        GridView page = (GridView) ((ViewGroup) faces.getChildAt(0)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        String typed = ((EditText) editor.findViewById(R.id.publish_input_edit)).getText().toString();
        assertEquals("分享一个小技巧[微笑]", typed);
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));

        assertEquals("1", post(typed).getString("topic_id"));
        assertTrue(editor.isFinishing());
    }

    /** A vote needs both choices: without them the code's message shows; with them the vote is sent. */
    @Test
    public void voteIsSentWithItsTwoChoices() throws Exception {
        Activity editor = openFromFeed();
        type(editor, "周末去爬山还是看电影");
        editor.findViewById(R.id.option_vote).performClick();
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        assertEquals("请填写两个投票选项", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.papprove_edittext)).setText("爬山");
        ((EditText) editor.findViewById(R.id.oppose_edittext)).setText("看电影");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));

        JSONObject vote = post("周末去爬山还是看电影");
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
        PhotoPostTest.putInMediaStore("sea.png", Color.BLUE);
        Activity editor = openFromFeed();
        editor.findViewById(R.id.gmq_activity_publish_edit_title).performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fddl_list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        StandIn.waitFor(() -> editor.findViewById(R.id.editTitle) != null);
        assertTrue(StandIn.texts(editor.getWindow().getDecorView()).contains("写文章"));

        ((EditText) editor.findViewById(R.id.editTitle)).setText("海边一日游");
        EditText body = (EditText) editor.findViewById(R.id.editContent);
        body.setText("早上出发去海边，风很大。");
        body.requestFocus();
        body.setSelection(body.length());
        editor.findViewById(R.id.addPic).performClick();
        Activity wall = StandIn.next(editor);
        GridView grid = (GridView) wall.findViewById(R.id.photo_wall_gridview_l);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.photo_wall_checkbox).performClick();
        wall.findViewById(R.id.photo_wall_finish_txt).performClick();
        PhotoPostTest.handBack(editor, wall);
        StandIn.waitFor(() -> body.getText().toString().contains("[img]"));

        editor.findViewById(R.id.gmq_activity_publish_edit_preview).performClick();
        Activity preview = StandIn.next(editor);
        StandIn.waitFor(() -> true);
        assertTrue(StandIn.texts(preview.getWindow().getDecorView()).toString(),
                StandIn.texts(preview.getWindow().getDecorView()).containsAll(Arrays.asList("海边一日游", "早上出发去海边，风很大。")));

        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> sent(editor));
        JSONObject article = post("海边一日游");
        assertEquals(7, article.getInt("type"));
        JSONObject content = new JSONObject(article.getString("content"));
        assertEquals("海边一日游", content.getString("title"));
        String picture = null;
        for (int i = 0; i < content.getJSONArray("body").length(); i++) {
            JSONObject item = content.getJSONArray("body").getJSONObject(i);
            picture = "img".equals(item.getString("type")) ? item.getString("filename") : picture;
        }
        assertNotNull("the picture's uploaded file stands in the body", standIn.server().store().image("/" + picture));
    }

    /** A text under five characters shows the code's message and is never sent. */
    @Test
    public void tooShortTextShowsItsMessage() throws Exception {
        Activity editor = openFromFeed();
        type(editor, "好");
        editor.findViewById(R.id.gmq_activity_publish_edit_send).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.post_thread_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(null, post("好"));
    }

    private Activity openFromFeed() throws Exception {
        StandIn.waitFor(() -> main.findViewById(R.id.gms_add_new_subject) != null);
        main.findViewById(R.id.gms_add_new_subject).performClick();
        Activity editor = StandIn.next(main);
        mainScreen.pause();
        StandIn.waitFor(() -> true);
        return editor;
    }

    /** The editor closed and the post's reply came back. */
    private static boolean sent(Activity editor) {
        return editor.isFinishing() && "发帖成功".equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity editor, String text) {
        EditText input = (EditText) editor.findViewById(R.id.publish_input_edit);
        input.setText(text);
        input.setSelection(text.length());
    }

    private JSONObject post(String content) {
        for (JSONObject row : standIn.server().store().list("posts")) {
            if (row.optString("content").contains(content)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The feed part's area (FeedArea) sends, checks and lists posts, keeping them in table "posts"
     * (userid, type as the lists number it, content, topic_id, imgs, agree, disagree); until its
     * branch is merged these paths stand for it, and afterwards its own serve.
     */
    static void feedPathsUntilMerged(StubServer server) {
        final Store store = server.store();
        try {
            server.on("/mobi/v3/stream/validate_threads_add.json", new StubServer.SignedIn() {
                @Override
                protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                    return StubServer.ok(new JSONObject().put("tid", ""));
                }
            });
            server.on("/mobi/v6/stream/threads_add.json", new StubServer.SignedIn() {
                @Override
                protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                    JSONObject topic = store.first("topics", "title", r.param("title", "-"));
                    JSONObject post = store.insert("posts", new JSONObject().put("userid", user.getString("userid"))
                            .put("type", new int[] {0, 0, 2, 4, 5, 6, 7}[Integer.parseInt(r.param("type"))])
                            .put("content", r.param("content")).put("topic_id", topic == null ? "" : topic.get("id"))
                            .put("imgs", pictures(store, r.param("imagesInfo", "[]")))
                            .put("agree", r.param("agree", "")).put("disagree", r.param("disagree", "")));
                    return StubServer.ok(new JSONObject().put("coin", 0).put("thread", listed(store, post)));
                }
            });
            server.on("/mobi/v10/stream/threads_list.json", new StubServer.Handler() {
                @Override
                public JSONObject handle(StubServer.Request r) throws Exception {
                    JSONArray data = new JSONArray();
                    for (JSONObject post : store.list("posts")) {
                        data.put(0, listed(store, post));
                    }
                    return StubServer.ok(data).put("track", "0").put("hasMore", 0);
                }
            });
        } catch (IllegalStateException servedByFeedArea) {
            // merged: FeedArea registered them at start
        }
    }

    private static JSONArray pictures(Store store, String imagesInfo) throws Exception {
        JSONArray imgs = new JSONArray(imagesInfo);
        for (int i = 0; i < imgs.length(); i++) {
            imgs.getJSONObject(i).put("sticker", PublishArea.stickers(store, imgs.getJSONObject(i).optJSONArray("sticker")));
        }
        return imgs;
    }

    private static JSONObject listed(Store store, JSONObject post) throws Exception {
        JSONObject topic = store.get("topics", post.optString("topic_id"));
        return new JSONObject().put("tid", post.get("id")).put("type", post.get("type"))
                .put("content", post.get("content")).put("timestamp", post.get("create_time"))
                .put("imgs", post.get("imgs")).put("author", new JSONObject().put("id", post.get("userid")))
                .put("extra", topic == null ? new JSONObject()
                        : new JSONObject().put("topic", topic.get("title")).put("parentid", topic.get("id")));
    }
}
