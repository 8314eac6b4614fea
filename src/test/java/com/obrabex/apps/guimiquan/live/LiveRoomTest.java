/*
 * Drives the live feature under Robolectric against the StandIn rule's server and its chat server.
 * The activities run on the main looper, while Member opens its own socket as a second member of
 * the room. play advances the looper's clock in 100 ms steps until a condition holds; that is what
 * lets timed work such as batched likes and viewer counts show up. The tests either join the
 * seeded room from its anchor's live list or create a live through the cover picker and crop. They
 * then check the screen, what Member hears, and the rows written to the Store.
 */
package com.obrabex.apps.guimiquan.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.live.anchor.LiveAnchorActivity;
import com.obrabex.apps.guimiquan.live.audience.LiveAudienceActivity;
import com.obrabex.apps.guimiquan.live.create.LiveEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMProto;
import com.obrabex.apps.guimiquan.live.list.LiveListActivity;
import com.obrabex.apps.guimiquan.live.list.LiveListActivityTest;
import com.obrabex.apps.guimiquan.publish.PhotoPostTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;

/** Watching a live room against the stand-in and its live chat server. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void watchingShowsTheChatAndSendsCommentsAndLikesToTheOthers() throws Exception {
        standIn.signIn();
        Store store = standIn.server().store();
        // Joins the seeded room as the signed-in user, so the count of 1 is that user alone.
        LiveAudienceActivity audience = openSeededRoom();
        View root = audience.getWindow().getDecorView();
        play(() -> StandIn.texts(root).contains("1人观看"));
        // The on-screen texts are passed as the failure message, so a failure shows what was
        // displayed.
        assertTrue(StandIn.texts(root).toString(), StandIn.texts(root).contains("小鹿主播"));

        JSONObject other = store.addUser(new JSONObject().put("nickname", "阿紫"));
        // Host, port and room id come from the entity in the intent that opened the room, so
        // Member joins the same room.
        LiveIMEntity chatroom = ((LiveItemEntity) audience.getIntent().getSerializableExtra("live_entity"))
                .getLiveDetailEntity().getLiveRoomEntity();
        // try-with-resources closes Member's socket at the end of the block, after which the count
        // should fall back.
        try (Member member = new Member(chatroom, other.getString("auth"))) {
            // Member's join raises the count to 2.
            play(() -> StandIn.texts(root).contains("2人观看"));
            member.talk(0, "主播好美");
            play(() -> StandIn.texts(root).contains("主播好美"));
            // The room also shows 阿紫's join line, her nickname and text joined by " : ".
            assertTrue(StandIn.texts(root).toString(), StandIn.texts(root).contains("阿紫 : 来啦"));

            // Opens the input box; the send button then takes the text from input_smile_edit.
            root.findViewById(R.id.live_input_entrance_txt).performClick();
            ((EditText) root.findViewById(R.id.input_smile_edit)).setText("晚上好呀");
            root.findViewById(R.id.input_send_btn).performClick();
            // Member hears the comment as a type 0 broadcast.
            play(() -> member.heard(0, "晚上好呀"));
            assertTrue(member.heard(0, "晚上好呀"));
            // Sending clears the input box.
            assertEquals("", ((EditText) root.findViewById(R.id.input_smile_edit)).getText().toString());
            JSONObject comment = store.first("live_comments", "content", "晚上好呀");
            // The stored comment belongs to the signed-in user, whose phone is StandIn.PHONE.
            assertEquals(StandIn.PHONE, store.get("users", comment.getString("userid")).getString("phone"));

            // A tap near the bottom middle of animSurface; see tap.
            tap(root.findViewById(R.id.animSurface));
            // Likes go out on a 2 s timer, so play advances the looper until Member hears a type 1
            // broadcast with content "1".
            play(() -> member.heard(1, "1"));
            assertTrue(member.heard(1, "1"));
            // The like is counted on the room's row in the Store.
            assertEquals(1, store.get("live_rooms", chatroom.mRoomId).getInt("likes"));
        }
        // Once Member's socket is closed, the server drops her and the count returns to 1.
        play(() -> StandIn.texts(root).contains("1人观看"));
        assertTrue(StandIn.texts(root).contains("1人观看"));
    }

    @Test
    public void commentsShowInTheOrderTheyWereSent() throws Exception {
        standIn.signIn();
        LiveAudienceActivity audience = openSeededRoom();
        View root = audience.getWindow().getDecorView();
        JSONObject other = standIn.server().store().addUser(new JSONObject().put("nickname", "阿紫"));
        LiveIMEntity chatroom = ((LiveItemEntity) audience.getIntent().getSerializableExtra("live_entity"))
                .getLiveDetailEntity().getLiveRoomEntity();
        try (Member member = new Member(chatroom, other.getString("auth"))) {
            play(() -> StandIn.texts(root).contains("2人观看"));
            // Both comments go out back to back on one socket, so the server receives them in this
            // order.
            member.talk(0, "第一句");
            member.talk(0, "第二句");
            play(() -> StandIn.texts(root).containsAll(java.util.Arrays.asList("第一句", "第二句")));
        }
        List<String> texts = StandIn.texts(root);
        // Both texts are present, and the first comes before the second in the order StandIn.texts
        // reads the screen.
        assertTrue(texts.toString(), texts.indexOf("第一句") >= 0 && texts.indexOf("第一句") < texts.indexOf("第二句"));
    }

    @Test
    public void startingALivePutsItInTheListAndEndingItShowsTheResult() throws Exception {
        JSONObject me = standIn.signIn();
        Store store = standIn.server().store();
        // Opening the list with the user's own uid shows 我的直播 and the create button.
        LiveListActivity mine = Robolectric.buildActivity(LiveListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class)
                        .putExtra("uid", me.getString("userid"))).setup().get();
        assertTrue(StandIn.texts(mine.getWindow().getDecorView()).toString(), StandIn.texts(mine.getWindow().getDecorView()).contains("我的直播"));
        mine.findViewById(R.id.createBtn).performClick();
        Activity create = StandIn.next(mine);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card, for the crop
        // One blue picture is put into the media store for the picker to return.
        PhotoPostTest.putInMediaStore("cover.png", Color.BLUE);
        create.findViewById(R.id.live_create_cover_img).performClick();
        // PhotoPostTest's helper picks that picture, which starts the crop activity.
        PhotoPostTest.pickTheOnePicture(create);
        Activity crop = StandIn.next(create);
        android.app.Dialog wait = ShadowDialog.getLatestDialog(); // "请等待…" while the picture loads
        // The crop shows a wait dialog while the picture loads; done is pressed only after it
        // closes.
        StandIn.waitFor(() -> !wait.isShowing());
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        StandIn.waitFor(crop::isFinishing);
        // handBack delivers the finished crop's result to the create screen.
        PhotoPostTest.handBack(create, crop);
        ((EditText) create.findViewById(R.id.live_create_title_edt)).setText("今晚聊穿搭");
        create.findViewById(R.id.live_create_submit_btn).performClick();
        // Submitting may ask for confirmation; OK is pressed only if a dialog shows.
        confirmIfAsked();
        // Creating goes through the server, so the looper runs until the anchor activity is
        // started.
        play(() -> shadowOf(create).peekNextStartedActivity() != null);
        LiveAnchorActivity anchor = (LiveAnchorActivity) StandIn.next(create);
        View root = anchor.getWindow().getDecorView();

        // The room row is found by the typed title. It must belong to the signed-in user, and its
        // cover must name an image the Store holds.
        JSONObject room = store.first("live_rooms", "title", "今晚聊穿搭");
        assertEquals(me.getString("userid"), room.getString("userid"));
        assertNotNull(room.getString("cover"), store.image(room.getString("cover")));
        // A fresh list for the same uid shows the new live marked 直播中, with its cover loaded.
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class)
                        .putExtra("uid", me.getString("userid"))).setup().get();
        play(() -> LiveListActivityTest.find(list, "今晚聊穿搭") != null);
        View row = LiveListActivityTest.row(list, "今晚聊穿搭");
        assertTrue(StandIn.texts(row).contains("直播中"));
        ImageView cover = (ImageView) row.findViewById(R.id.coverImgView);
        StandIn.waitFor(() -> cover.getDrawable() != null);
        assertNotNull(cover.getDrawable());

        JSONObject other = store.addUser(new JSONObject().put("nickname", "阿紫"));
        // The anchor's chat details come from the entity in its intent, under a different key from
        // the audience's.
        LiveEntity live = (LiveEntity) anchor.getIntent().getSerializableExtra("intent_key_live_entity");
        try (Member member = new Member(live.getLiveIMEntity(), other.getString("auth"))) {
            // The anchor does not count itself: Member's join gives 1 viewer.
            play(() -> StandIn.texts(root).contains("1人观看"));
            member.talk(0, "好看！");
            play(() -> StandIn.texts(root).contains("好看！"));
            assertTrue(StandIn.texts(root).toString(), StandIn.texts(root).contains("好看！"));

            // the live has run for a quarter of an hour
            store.update("live_rooms", room.getString("id"),
                    new JSONObject().put("create_time", room.getLong("create_time") - 900));
            // Closing first asks 确定要结束本次直播？ in a dialog.
            root.findViewById(R.id.owner_close_btn).performClick();
            assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要结束本次直播？"));
            confirmIfAsked();
            // Ending goes through the server, so the loop runs until the result activity starts.
            play(() -> shadowOf(anchor).peekNextStartedActivity() != null);
            // Member received a frame whose first byte is 7 when the live ended.
            assertTrue(member.closed);
        }
        Activity result = StandIn.next(anchor);
        List<String> texts = StandIn.texts(result.getWindow().getDecorView());
        // the anchor's name, the live's length, its audience, comments and likes, and the save button
        assertEquals(texts.toString(), "小雨", texts.get(0));
        // The length is 15 minutes and a single-digit number of seconds.
        assertTrue(texts.toString(), texts.get(1).matches("00:15:0\\d"));
        // One viewer, one comment (Member's), zero likes, then the save button's label.
        assertEquals(java.util.Arrays.asList("1", "1", "0", "保存直播并关闭"), texts.subList(2, 6));
        // The room row is marked closed.
        assertEquals(1, store.get("live_rooms", room.getString("id")).getInt("isClosed"));

        result.findViewById(R.id.live_result_action_btn).performClick();
        // Saving is asynchronous, so the loop waits for the success toast.
        play(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving writes a post of type 8 that points to the room through live_id.
        assertEquals(8, store.first("posts", "live_id", room.getString("id")).getInt("type"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        standIn.signIn();
        LiveAudienceActivity audience = openSeededRoom();
        View root = audience.getWindow().getDecorView();

        root.findViewById(R.id.live_input_entrance_txt).performClick();
        ((EditText) root.findViewById(R.id.input_smile_edit)).setText("  ");
        root.findViewById(R.id.input_send_btn).performClick();

        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so no live_comments row exists.
        assertTrue(standIn.server().store().list("live_comments").isEmpty());
    }

    /** Opens the seeded anchor's live from her list, as a user does. */
    private LiveAudienceActivity openSeededRoom() throws Exception {
        // Both the seeded anchor and her live's title must exist in the seed for this to work.
        String anchor = standIn.server().store().first("users", "nickname", "小鹿主播").getString("userid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class).putExtra("uid", anchor);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class, intent).setup().get();
        StandIn.waitFor(() -> LiveListActivityTest.find(list, "晚上好，聊聊护肤") != null);
        LiveListActivityTest.row(list, "晚上好，聊聊护肤").performClick();
        // The row click starts the audience activity asynchronously, so the wait is for the next
        // started intent.
        StandIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return (LiveAudienceActivity) StandIn.next(list);
    }

    /** Presses OK on the confirm dialog that shows, if one does. */
    private static void confirmIfAsked() {
        // getLatestDialog may be null or an already dismissed dialog; only a showing one is
        // confirmed.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.b_dialog_ok).performClick();
        }
    }

    /** Lets the room run (its clock too: likes go out every 2 s) until done, at most 10 s. */
    private static void play(Callable<Boolean> done) throws Exception {
        // A 10 s wall-clock cap; on timeout it just returns, so callers assert afterwards to get a
        // meaningful failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Advances the paused main looper by 100 ms of fake time, running the tasks due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A real sleep gives the server and Member's reader thread time to deliver.
            Thread.sleep(20);
        }
    }

    /** A finger on the middle of the bottom of view, where the like button stands. */
    private static void tap(View view) {
        float x = view.getWidth() / 2f;
        // 10 px above the bottom edge, centred horizontally.
        float y = view.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Another member of the room: a client of her own on the room's chat server, signed in by auth. */
    private static final class Member implements AutoCloseable {
        private final Socket socket;
        private final DataOutputStream out;
        /**
         * Written by the reader thread and read by the test thread, hence volatile.
         */
        volatile boolean closed;
        /**
         * Copy-on-write, so the test thread can iterate while the reader thread adds.
         */
        private final List<LiveIMProto.Broadcast> heard = new CopyOnWriteArrayList<LiveIMProto.Broadcast>();

        Member(LiveIMEntity chatroom, String auth) throws Exception {
            // The port is held as a string in LiveIMEntity, hence parseInt.
            socket = new Socket(chatroom.mHost, Integer.parseInt(chatroom.mPort));
            out = new DataOutputStream(socket.getOutputStream());
            // Login (command 2) is sent before entering the room (command 1); send frames both.
            send(2, LiveIMProto.LoginRequest.newBuilder().setAuth(auth).build().toByteArray());
            send(1, LiveIMProto.EnterRoomRequest.newBuilder().setRoomId(chatroom.mRoomId).build().toByteArray());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // Each frame is a 4-byte big-endian length followed by that many bytes,
                        // the first being the command.
                        byte[] packet = new byte[in.readInt()];
                        in.readFully(packet);
                        // A first byte of 7 sets closed, and the |= keeps it set.
                        closed |= packet[0] == 7;
                        // Frames with first byte 6 carry a Broadcast after the command byte.
                        if (packet[0] == 6) {
                            heard.add(LiveIMProto.Broadcast.parseFrom(
                                    new ByteArrayInputStream(packet, 1, packet.length - 1)));
                        }
                    }
                } catch (Exception closed) {
                }
            });
            // A daemon thread, so a reader blocked on the socket never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        void talk(int type, String content) throws Exception {
            // Command 3; the id differs on each call through nanoTime, and the time is the wall
            // clock.
            send(3, LiveIMProto.TalkRequest.newBuilder().setId("m" + System.nanoTime()).setType(type)
                    .setContent(content).setTime(System.currentTimeMillis()).build().toByteArray());
        }

        boolean heard(int type, String content) {
            // True if any broadcast heard so far has the same type and content; order is not
            // checked.
            for (LiveIMProto.Broadcast broadcast : heard) {
                if (broadcast.getType() == type && broadcast.getContent().equals(content)) {
                    return true;
                }
            }
            return false;
        }

        private void send(int cmd, byte[] body) throws Exception {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            // write(int) keeps only the low byte, so cmd must fit in one byte.
            packet.write(cmd);
            packet.write(body);
            // The length prefix covers the command byte plus the body.
            out.writeInt(packet.size());
            out.write(packet.toByteArray());
            out.flush();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket also ends the reader's blocked read, which stops its thread.
            socket.close();
        }
    }
}
