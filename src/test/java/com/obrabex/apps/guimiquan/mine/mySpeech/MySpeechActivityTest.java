/*
 * Tests MySpeechActivity and the draft box against the server store reached through the StandIn
 * rule. Each test signs in, seeds the posts, replies or drafts tables, then drives the screens and
 * checks both the texts shown and the store rows. The draft tests go through the
 * PostDraftNotSyncModel singleton, whose cache of unsent drafts is kept on the device apart from
 * any one screen. So each draft test first flushes that cache with uploadNotUploadedDrafts before
 * seeding, and the sync helper wraps that call to collect what its callback reports.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.mine.MineScreens;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.PostDraftActivity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftNotSyncModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** My posts and replies, and the draft box that its title bar opens. */
@RunWith(RobolectricTestRunner.class)
public class MySpeechActivityTest {

    /**
     * Each test reaches its server store through this rule, and MineScreens.signIn uses it to sign
     * the user in.
     */
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void myRepliesAreListedWithTheirPosts() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        JSONObject other = store.addUser(new JSONObject().put("nickname", "阿花"));
        // The post belongs to another user, so the listing has to show the user's replies to other
        // people's posts, not only their own posts.
        String post = store.insert("posts", new JSONObject().put("userid", other.getString("userid")).put("type", 2)
                .put("content", "周末去哪儿玩")).getString("id");
        store.insert("replies", new JSONObject().put("post_id", post).put("userid", uid).put("content", "一起去爬山吧"));

        MySpeechActivity speech = Robolectric.buildActivity(MySpeechActivity.class).setup().get();
        // The check looks for the reply's own text after clicking rb_tab02, not for the post's
        // text.
        speech.findViewById(R.id.rb_tab02).performClick();
        List<String> texts = MineScreens.shown(speech.getWindow().getDecorView(), "一起去爬山吧");
        System.out.println("SCREEN MySpeechActivity " + texts);
        assertTrue(texts.toString(), texts.contains("一起去爬山吧"));
    }

    @Test
    public void draftsSyncAndOneIsDeleted() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        // drafts that other screens left on the device are synced away first
        final java.util.concurrent.atomic.AtomicBoolean flushed = new java.util.concurrent.atomic.AtomicBoolean();
        // Both callbacks set the flag, so the wait ends whether the flush succeeds or fails; its
        // outcome is not checked.
        PostDraftNotSyncModel.getInstance().uploadNotUploadedDrafts(null, new PostDraftNotSyncModel.UploadNotSyncDraftCallback() {
            @Override
            public void onFinished() {
                flushed.set(true);
            }

            @Override
            public void onFail() {
                flushed.set(true);
            }
        });
        StandIn.waitFor(flushed::get);
        // Any rows the flush put in the store are removed, so the count below counts only the
        // seeded "spring" draft and the article added to the cache.
        for (JSONObject draft : store.find("drafts", "userid", uid)) {
            store.remove("drafts", draft.getString("id"));
        }
        // The content is a JSON string holding a title and a body list; the draft box is expected
        // to show that title.
        store.insert("drafts", new JSONObject().put("id", "spring").put("userid", uid).put("version", 1).put("mtime", 1)
                .put("content", "{\"title\":\"春天的穿搭\",\"body\":[{\"type\":\"text\",\"content\":\"白衬衫\"}]}"));
        // a new article saved while offline (as the article editor keeps it), waiting on the device
        PostDraftNotSyncModel.getInstance().addToDraftCache(new PostDraftEntity("",
                "{\"title\":\"周末食谱\",\"body\":[]}", "", "", 0, System.currentTimeMillis(), 0));

        MySpeechActivity speech = Robolectric.buildActivity(MySpeechActivity.class).setup().get();
        // The title bar's right button opens the draft box, and StandIn.next returns the activity
        // it started.
        StandIn.tap(speech.findViewById(R.id.title_bar_layout_btn_right));
        Activity drafts = StandIn.next(speech);
        assertTrue(String.valueOf(drafts), drafts instanceof PostDraftActivity);
        List<String> texts = MineScreens.shown(drafts.getWindow().getDecorView(), "周末食谱");
        System.out.println("SCREEN PostDraftActivity " + texts);
        assertTrue(texts.toString(), texts.contains("周末食谱") && texts.contains("春天的穿搭"));
        // Two rows means that opening the draft box also uploaded the cached article: 1 seeded
        // plus 1 synced is 2.
        assertEquals(2, store.find("drafts", "userid", uid).size());

        View delete = null;
        for (View v : drafts.getWindow().getDecorView().getTouchables()) {
            // The ternary keeps the first delete button it finds and ignores later ones, so the
            // first listed draft is the one deleted.
            delete = v.getId() == R.id.mine_post_draft_del_img && delete == null ? v : delete;
        }
        delete.performClick();
        // Delete first asks for confirmation, and only the dialog's OK button goes on with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        // The deletion reaches the store asynchronously, so the count is polled from 2 down to 1
        // before the assertion.
        StandIn.waitFor(() -> store.find("drafts", "userid", uid).size() == 1);
        assertEquals(1, store.find("drafts", "userid", uid).size());
    }

    @Test
    public void aDraftTheServerRefusesHoldsBackTheDraftsAfterIt() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        // A first sync empties whatever the cache still holds, so the two drafts added next are
        // the only ones sent.
        sync();
        // an article edited offline whose draft is no longer on the server, then a new one
        PostDraftNotSyncModel.getInstance().addToDraftCache(new PostDraftEntity("gone",
                "{\"title\":\"旅行计划\",\"body\":[]}", "", "", 1, System.currentTimeMillis(), 1));
        // The new article is queued after the "gone" draft, so it is the one that must be held
        // back.
        PostDraftNotSyncModel.getInstance().addToDraftCache(new PostDraftEntity("",
                "{\"title\":\"读书笔记\",\"body\":[]}", "", "", 0, System.currentTimeMillis(), 0));
        // The server refuses "gone", so the sync reports one fail and the draft queued after it is
        // not sent.
        List<String> said = sync();
        // time for a draft after the refused one to go out, were it sent
        Thread.sleep(500);
        StandIn.waitFor(() -> true);
        // Exactly one report, "fail", with no "finished" added afterwards.
        assertEquals(Arrays.asList("fail"), said);
        // Neither draft reached the store: the refused one, and the new one behind it.
        assertTrue(store.find("drafts", "userid", uid).isEmpty());

        // once the server has that draft again, both go out
        store.insert("drafts", new JSONObject().put("id", "gone").put("userid", uid).put("version", 1).put("mtime", 1)
                .put("content", "{}"));
        // The same cached entries are retried, and this time both go out and the sync reports
        // finished.
        assertEquals(Arrays.asList("finished"), sync());
        // The row's "{}" content is overwritten with the cached article's content.
        assertTrue(store.get("drafts", "gone").getString("content").contains("旅行计划"));
        // The count is 2: the updated "gone" row plus a row for the new article.
        assertEquals(2, store.find("drafts", "userid", uid).size());
    }

    /** Sends the drafts kept on the device; returns what the sync reported so far. */
    private static List<String> sync() throws Exception {
        // The callbacks append to this list, and it is returned as soon as it holds one entry.
        final List<String> said = new ArrayList<String>();
        PostDraftNotSyncModel.getInstance().uploadNotUploadedDrafts(null, new PostDraftNotSyncModel.UploadNotSyncDraftCallback() {
            @Override
            public void onFinished() {
                said.add("finished");
            }

            @Override
            public void onFail() {
                said.add("fail");
            }
        });
        StandIn.waitFor(() -> !said.isEmpty());
        return said;
    }
}
