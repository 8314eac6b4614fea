/*
 * Drives the private talk screen against the StandIn server. Each test signs in, logs a ChatPeer
 * on as the friend, and opens TalkActivity with the same extras the message list uses. The tests
 * cover a text round trip with history kept across reopening, a picture picked from the photo wall
 * and uploaded, the multi-finger voice button, and a missing friend id. The touch helper builds
 * raw multi-pointer MotionEvents, which the voice test needs to model fingers going down and up in
 * a set order.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.publish.PhotoPostTest;
import com.obrabex.libs.talkClient.TalkClient;
import com.obrabex.libs.smile.SmileEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** Private talk: the screen the message list opens for a friend, against the stand-in's talk server. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private ChatPeer yun;
    /**
     * The signed-in user's id, used to find the rows this side sent in the server's talk_msgs
     * table.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        me = standIn.signIn().getString("userid");
        // The peer logs on before any test body runs, so messages sent to it are not lost while
        // its connection comes up.
        yun = new ChatPeer(standIn, "13800000022");
    }

    /** As MPTFragment.openTalk builds it. */
    private Intent talkIntent() throws Exception {
        // Without friend_id the screen finishes in onCreate, as the last test shows; the name is
        // what the screen displays as the title text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("friend_id", yun.uid());
        intent.putExtra("friend_name", "小芸");
        intent.putExtra("friend_icon", yun.user.optString("avatar"));
        return intent;
    }

    private static void send(Activity activity, String text) {
        ((SmileEditText) activity.findViewById(R.id.smileEditText)).setText(text);
        // The text is set first, because the send button reads the edit text at the moment of the
        // click.
        activity.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void sendsReceivesAndKeepsTheHistory() throws Exception {
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        // Sending before the app's own talk client is logged on would not reach the server, so
        // every test that sends waits for this first.
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());

        // Whitespace alone counts as empty: the screen shows the "reply is null" toast, and
        // nothing is written to talk_msgs.
        send(activity, "   ");
        // The toast is posted to the main looper, so it has to idle before the latest toast can be
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.post_reply_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.server().store().find("talk_msgs", "from_uid", me).isEmpty());

        send(activity, "你好呀");
        assertTrue(yun.got("你好呀"));
        // The server's copy records the receiver in to_uid and the text unchanged, independent of
        // what the peer received.
        JSONObject kept = standIn.server().store().first("talk_msgs", "from_uid", me);
        assertEquals(yun.uid(), kept.getString("to_uid"));
        assertEquals("你好呀", kept.getString("msg"));

        yun.say(me, "好久不见");
        StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).contains("好久不见"));
        // The assertion message is the full text list, so a failure shows what the screen actually
        // rendered.
        assertTrue(StandIn.texts(activity.getWindow().getDecorView()).toString(),
                StandIn.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("小芸", "你好呀", "好久不见")));

        activity.finish();
        // A new screen for the same friend, built after the first one finished, must show both
        // directions of the earlier exchange.
        Activity again = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        StandIn.waitFor(() -> StandIn.texts(again.getWindow().getDecorView()).contains("好久不见"));
        assertTrue(StandIn.texts(again.getWindow().getDecorView()).contains("你好呀"));
    }

    /** The more panel's picture: a picture picked on the photo wall is uploaded and reaches the other side. */
    @Test
    public void sendsAPictureFromThePhotoWall() throws Exception {
        // a phone's card with free space, which the picture button asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are path, total blocks, free blocks and available blocks: 1<<20 = 1048576
        // blocks, half of them (1<<19 = 524288) free and available, enough for the picture
        // button's space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Puts exactly one blue image into the media store, so the photo wall has a single picture
        // to pick.
        PhotoPostTest.putInMediaStore("blue.png", Color.BLUE);
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());
        activity.findViewById(R.id.moreSelectBtn).performClick();
        activity.findViewById(R.id.localPicTxt).performClick();
        // Picking the picture is what starts the upload and send; no send button is involved.
        PhotoPostTest.pickTheOnePicture(activity);

        // Matches only this user's messages of type 1, the picture message type, so the texts the
        // peer received do not count.
        Predicate<TalkClient.RecvMsg> mine = m -> m.fromUid.equals(me) && m.msgType == 1;
        StandIn.waitFor(() -> yun.received.stream().anyMatch(mine));
        TalkClient.RecvMsg got = yun.received.stream().filter(mine).findFirst().get();
        // A picture message carries the uploaded path, under "/chat/", rather than image bytes;
        // the store must hold an image at that path.
        assertTrue(got.msg, got.msg.startsWith("/chat/") && standIn.server().store().image(got.msg) != null);
        // The server's row for the same message id stores the same path, so what was delivered and
        // what was kept agree.
        assertEquals(got.msg, standIn.server().store().first("talk_msgs", "msg_id", got.msgId).getString("msg"));
        // sent: neither the sending bar nor resend, and the picture as the stand-in's CDN gives it
        StandIn.waitFor(() -> !activity.findViewById(R.id.talk_myself_pic_sending_pgb).isShown());
        ImageView picture = (ImageView) activity.findViewById(R.id.talk_myself_pic_img);
        // The loaded picture appears as a BitmapDrawable only when the fade has finished or there
        // was no fade, so the check goes through shown().
        StandIn.waitFor(() -> shown(picture) instanceof BitmapDrawable);
        assertTrue(shown(picture) instanceof BitmapDrawable);
        assertFalse(activity.findViewById(R.id.talk_myself_pic_resend_img).isShown());
    }

    /** What an image view shows: a fade's last layer (the loader fades the loaded picture in). */
    private static Drawable shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Layer 1 of a TransitionDrawable is the layer it fades to; any other drawable, or null,
        // is returned unchanged.
        return d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
    }

    /**
     * Two voice notes held with two fingers: in the first, a finger that went down off the button lifts last; in
     * the next, a second finger on the button lifts first, and the note ends when the last finger lifts.
     */
    @Test
    public void aVoiceNoteEndsWhenItsLastFingerLifts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        // Switches the input to voice mode, which shows the hold-to-talk check box.
        activity.findViewById(R.id.audioSelectBtn).performClick();
        CheckBox hold = (CheckBox) activity.findViewById(R.id.audioRecordCheckBox);
        // Lets layout run so the check box has a real on-screen rectangle to aim the touches at.
        ShadowLooper.idleMainLooper();
        Rect button = new Rect();
        hold.getGlobalVisibleRect(button);
        float[] on = {button.exactCenterX(), button.exactCenterY()};
        // A y of -10000 lies far outside the button, so a finger there counts as having slid off
        // it.
        float[] off = {button.exactCenterX(), -10000};

        // the first finger slides off the button to cancel, a second goes down there, the first lifts, then the second
        touch(hold, MotionEvent.ACTION_DOWN, 0, on);
        touch(hold, MotionEvent.ACTION_MOVE, 0, off);
        // The second finger goes down off the button, so only the first finger ever touched it.
        touch(hold, MotionEvent.ACTION_POINTER_DOWN, 1, off, off);
        touch(hold, MotionEvent.ACTION_POINTER_UP, 0, off, off);
        // Finger 0 is null here, so finger 1 becomes the only pointer, at index 0; lifting it ends
        // the gesture with no recording left checked.
        touch(hold, MotionEvent.ACTION_UP, 0, null, off);
        ShadowLooper.idleMainLooper();
        assertFalse(hold.isChecked());

        touch(hold, MotionEvent.ACTION_DOWN, 0, on);
        // Pressing on the button starts a note at once, which the checked state shows.
        assertTrue(hold.isChecked());
        touch(hold, MotionEvent.ACTION_POINTER_DOWN, 1, on, on);
        // Index 1 is the second finger, which lifts while finger 0 stays down on the button.
        touch(hold, MotionEvent.ACTION_POINTER_UP, 1, on, on);
        // Only finger 0 is passed, so this UP has one pointer, the last finger; its lift is what
        // must end the note.
        touch(hold, MotionEvent.ACTION_UP, 0, on);
        assertFalse(hold.isChecked());
    }

    /** A touch on view with fingers 0 and 1 at the given places (null: that finger is not down), action for the finger at index. */
    private static void touch(View view, int action, int index, float[]... fingers) {
        // Pointer properties and coordinates are kept in two parallel lists; entries at the same
        // index describe the same finger.
        java.util.List<MotionEvent.PointerProperties> props = new java.util.ArrayList<>();
        java.util.List<MotionEvent.PointerCoords> coords = new java.util.ArrayList<>();
        for (int id = 0; id < fingers.length; id++) {
            if (fingers[id] == null) {
                // A null finger adds no pointer, so later fingers shift down an index while
                // keeping their ids: (null, off) gives a single pointer, id 1, at index 0.
                continue;
            }
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.id = id;
            p.toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = fingers[id][0];
            c.y = fingers[id][1];
            c.pressure = 1;
            c.size = 1;
            props.add(p);
            coords.add(c);
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT, so POINTER_UP with index 1
        // means the second listed pointer lifted. Down time equals event time for every event; the
        // remaining arguments are meta state 0, button state 0, precision 1 in x and y, device 0,
        // no edge flags, touchscreen source and no flags.
        MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                props.size(), props.toArray(new MotionEvent.PointerProperties[0]),
                coords.toArray(new MotionEvent.PointerCoords[0]), 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // dispatchTouchEvent has returned, so the event is no longer needed and goes back to the
        // MotionEvent pool.
        event.recycle();
    }

    @Test
    public void missingFriendFinishesTheScreen() throws Exception {
        Intent intent = talkIntent();
        // Every other extra stays set, so the missing friend id alone is what makes the screen
        // close.
        intent.removeExtra("friend_id");
        // finish() in onCreate: the system does not resume the screen, so only create runs
        assertTrue(Robolectric.buildActivity(TalkActivity.class, intent).create().get().isFinishing());
    }
}
