/*
 * Robolectric tests for the post detail page. They seed the server's Store, open the page either
 * from a stream row or through GmsDetailActivity.start, and check both the screen and the Store
 * rows that each action writes. Every test signs in through the local signIn, which also rebuilds
 * the signed-in user's models. Pictures are found with firstImage, and the picture browser is read
 * as the latest or the first matching dialog. A deleted post is checked through the page finishing
 * and the last toast.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * A post's detail against the stand-in: opened from a stream or a link, it shows the post; like,
 * the like list, vote, collect and uncollect reach the stand-in; a deleted post closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsDetailActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens a post by id, as a thread link does. */
    static GmsDetailActivity open(String postId) {
        // A bare activity serves as the caller, and the result of StandIn.next on it is cast to
        // GmsDetailActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GmsDetailActivity.start(from, postId);
        return (GmsDetailActivity) StandIn.next(from);
    }

    /**
     * Signs in and sets up the signed-in user's models, as the app does when it starts signed in;
     * the models an earlier test left (same user id, another auth) go first, as at sign-out.
     */
    public static JSONObject signIn(StandIn standIn) throws Exception {
        JSONObject me = standIn.signIn();
        // Destroying comes before init so the models are built for the new sign-in; the returned
        // JSON carries the userid that tests compare with Store rows.
        com.obrabex.apps.guimiquan.InstanceManager.destroyGlobalInstance();
        com.obrabex.apps.guimiquan.InstanceManager.initLoginInstance(org.robolectric.RuntimeEnvironment.getApplication());
        return me;
    }

    @Test
    public void likeVoteAndCollectAPost() throws Exception {
        JSONObject me = signIn(standIn);
        Store store = standIn.server().store();
        JSONObject vote = store.first("posts", "content", "周末去爬山还是去看电影？");
        // the vote post's row on the first tab's hot stream
        com.obrabex.apps.guimiquan.MainActivity main = Robolectric.buildActivity(com.obrabex.apps.guimiquan.MainActivity.class).setup().get();
        ListView hot = ((com.obrabex.apps.guimiquan.lib.scroll.ScrollListView) main.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
        // The row is polled for and then looked up again, since the view found inside the
        // condition may have been rebound by later layouts.
        StandIn.waitFor(() -> FeedScreens.rowShowing(hot, "周末去爬山还是去看电影？") != null);
        View row = FeedScreens.rowShowing(hot, "周末去爬山还是去看电影？");
        // The click goes through the list with the row's real position, so the list's item-click
        // handling opens the detail page.
        hot.performItemClick(row, hot.getPositionForView(row), 0);
        GmsDetailActivity detail = (GmsDetailActivity) StandIn.next(main);
        View screen = detail.getWindow().getDecorView();
        StandIn.waitFor(() -> StandIn.texts(screen).contains("周末去爬山还是去看电影？"));
        assertTrue(StandIn.texts(screen).contains("周末去爬山还是去看电影？"));
        assertTrue(StandIn.texts(screen).contains("莉莉"));

        detail.findViewById(R.id.vote_txt_approve).performClick();
        StandIn.waitFor(() -> store.first("post_votes", "post_id", vote.getString("id")) != null);
        // Approving stores a vote value of 1 for the post.
        assertEquals(1, store.first("post_votes", "post_id", vote.getString("id")).getInt("vote"));
        // the bar grows, then the counts show
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        StandIn.waitFor(() -> StandIn.texts(screen).contains("1人支持"));
        assertTrue(StandIn.texts(screen).toString(), StandIn.texts(screen).contains("1人支持"));

        detail.findViewById(R.id.like_img).performClick();
        StandIn.waitFor(() -> store.first("post_likes", "post_id", vote.getString("id")) != null);
        // The like row's userid must be the signed-in user's, taken from the JSON that signIn
        // returned.
        assertEquals(me.getString("userid"), store.first("post_likes", "post_id", vote.getString("id")).getString("userid"));
        // her avatar joins the likers' row once the like is answered
        android.view.ViewGroup likers = (android.view.ViewGroup) detail.findViewById(R.id.like_user_container_layout);
        // The avatar appears only after the like is answered, so the container's child count is
        // polled.
        StandIn.waitFor(() -> likers.getChildCount() > 0);
        StandIn.tap(likers);
        Activity likes = StandIn.next(detail);
        assertTrue(likes instanceof GmsLoveListActivity);
        StandIn.waitFor(() -> StandIn.texts(likes.getWindow().getDecorView()).contains("小雨"));
        assertTrue(StandIn.texts(likes.getWindow().getDecorView()).contains("赞过的人(1)"));

        // The more button opens a popup menu. chooseMenuItem needs an exact label, so each choice
        // needs the menu opened again, and the later 取消收藏 is never matched by 收藏.
        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("收藏");
        StandIn.waitFor(() -> store.first("collections", "post_id", vote.getString("id")) != null);
        StandIn.waitFor(() -> "收藏成功".equals(FeedScreens.lastTip()));
        assertEquals("收藏成功", FeedScreens.lastTip());
        StandIn.tap(detail.findViewById(R.id.post_detail_btn_more));
        FeedScreens.chooseMenuItem("取消收藏");
        // Uncollecting deletes the collections row, so the wait is for that row to be gone.
        StandIn.waitFor(() -> store.first("collections", "post_id", vote.getString("id")) == null);
        assertNull(store.first("collections", "post_id", vote.getString("id")));
    }

    @Test
    public void aLinkOpensAPhotoPostAndItsPicture() throws Exception {
        signIn(standIn);
        JSONObject photo = standIn.server().store().first("posts", "content", "新买的面霜，晒一下");
        GmsDetailActivity detail = open(photo.getString("id"));
        StandIn.waitFor(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("新买的面霜，晒一下"));
        assertTrue(StandIn.texts(detail.getWindow().getDecorView()).contains("阿紫"));
        android.view.ViewGroup pictures = (android.view.ViewGroup) detail.findViewById(R.id.pic_layout);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        View picture = firstImage(pictures);
        assertNotNull(picture);
        picture.performClick();
        // Clicking the picture is counted as one picture view on the post in the Store, and the
        // test polls until that count reaches 1.
        StandIn.waitFor(() -> standIn.server().store().get("posts", photo.getString("id")).optInt("picture_views") == 1);
        assertEquals(1, standIn.server().store().get("posts", photo.getString("id")).optInt("picture_views"));
        assertEquals(31, standIn.server().store().get("posts", photo.getString("id")).optInt("views"));
    }

    @Test
    public void shownAgainThePicturesTextsAreThoseOfTheCurrentPicture() throws Exception {
        signIn(standIn);
        JSONObject zi = standIn.server().store().first("users", "nickname", "阿紫");
        // The two pictures differ only in their sticker, so the sticker the viewer shows tells
        // which picture's texts it holds.
        JSONObject photo = standIn.server().store().insert("posts", new JSONObject().put("userid", zi.getString("userid"))
                .put("type", 5).put("fid", "2").put("content", "两张贴纸照片").put("imgs", new org.json.JSONArray()
                        .put(picture("猫耳")).put(picture("兔耳"))));
        GmsDetailActivity detail = open(photo.getString("id"));
        StandIn.waitFor(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("两张贴纸照片"));
        firstImage(detail.findViewById(R.id.pic_layout)).performClick();
        // The latest dialog is the picture viewer that the click opened.
        View viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StandIn.texts(viewer.findViewById(R.id.sticker_layout)).contains("猫耳"));

        // The texts are hidden on the first picture, the pager moves to the second, and the texts
        // are shown again. Only 兔耳 may show then, so the exact list [兔耳] is expected, not one that
        // still holds 猫耳.
        viewer.findViewById(R.id.text_visibility).performClick();
        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(1);
        viewer.findViewById(R.id.text_visibility).performClick();
        StandIn.waitFor(() -> true); // lets the chips be laid out
        assertEquals("[兔耳]", StandIn.texts(viewer.findViewById(R.id.sticker_layout)).toString());
    }

    private static JSONObject picture(String sticker) throws Exception {
        // Every picture uses the same file at 640×640 and one sticker whose id, name and gatherId
        // all equal the given text.
        return new JSONObject().put("filename", "/post/cream.png").put("width", 640).put("height", 640)
                .put("sticker", new org.json.JSONArray().put(new JSONObject().put("id", sticker).put("name", sticker)
                        .put("gatherId", sticker)));
    }

    @Test
    public void aReplyPictureShowsItsOwnStickerInTheBrowser() throws Exception {
        JSONObject me = signIn(standIn);
        Store store = standIn.server().store();
        JSONObject photo = store.first("posts", "content", "新买的面霜，晒一下");
        // a reply whose picture carries the sticker 小花, as the reply bar sends one
        store.insert("replies", new JSONObject().put("post_id", photo.getString("id")).put("userid", me.getString("userid"))
                .put("content", "我也贴了小花").put("parent_id", "").put("reply_to", "")
                .put("create_time", System.currentTimeMillis() / 1000)
                .put("imgs", new org.json.JSONArray().put(new JSONObject().put("filename", "/post/cream.png")
                        .put("width", 640).put("height", 640).put("sticker", new org.json.JSONArray()
                                .put(new JSONObject().put("id", "1").put("name", "小花").put("gatherId", "1"))))));
        GmsDetailActivity detail = open(photo.getString("id"));
        ListView list = ((TouchHideInputListView) detail.findViewById(R.id.listView_id)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(list, "我也贴了小花") != null);
        // The clickable image is sought only inside the reply row's image area, so the post's own
        // pictures are never clicked.
        firstImage(FeedScreens.rowShowing(list, "我也贴了小花").findViewById(R.id.gms_detail_image)).performClick();
        StandIn.waitFor(() -> FeedScreens.browser() != null);
        assertTrue(StandIn.texts(FeedScreens.browser().getWindow().getDecorView()).toString(),
                StandIn.texts(FeedScreens.browser().getWindow().getDecorView()).contains("小花"));
    }

    private static View firstImage(View view) {
        // Depth-first, pre-order: a view is checked before its children, and the first ImageView
        // that has a click listener wins. Images without listeners are passed over, and null comes
        // back when none is found.
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDeletedPostClosesThePageWithItsTip() throws Exception {
        signIn(standIn);
        JSONObject photo = standIn.server().store().first("posts", "content", "新买的面霜，晒一下");
        // The post is marked deleted before the page opens, so no load the page makes sees it as
        // live.
        standIn.server().store().update("posts", photo.getString("id"), new JSONObject().put("deleted", 1));
        GmsDetailActivity detail = open(photo.getString("id"));
        // Polls until the page has called finish.
        StandIn.waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals("操作失败（错误码 17）", FeedScreens.lastTip());
    }
}
