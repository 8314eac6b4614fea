package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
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
    private String me;

    @Before
    public void setUp() throws Exception {
        me = standIn.signIn().getString("userid");
        yun = new ChatPeer(standIn, "13800000022");
    }

    /** As MPTFragment.openTalk builds it. */
    private Intent talkIntent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("friend_id", yun.uid());
        intent.putExtra("friend_name", "小芸");
        intent.putExtra("friend_icon", yun.user.optString("avatar"));
        return intent;
    }

    private static void send(Activity activity, String text) {
        ((SmileEditText) activity.findViewById(R.id.smileEditText)).setText(text);
        activity.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void sendsReceivesAndKeepsTheHistory() throws Exception {
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());

        send(activity, "   ");
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.post_reply_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.server().store().find("talk_msgs", "from_uid", me).isEmpty());

        send(activity, "你好呀");
        assertTrue(yun.got("你好呀"));
        JSONObject kept = standIn.server().store().first("talk_msgs", "from_uid", me);
        assertEquals(yun.uid(), kept.getString("to_uid"));
        assertEquals("你好呀", kept.getString("msg"));

        yun.say(me, "好久不见");
        StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).contains("好久不见"));
        assertTrue(StandIn.texts(activity.getWindow().getDecorView()).toString(),
                StandIn.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("小芸", "你好呀", "好久不见")));

        activity.finish();
        Activity again = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        StandIn.waitFor(() -> StandIn.texts(again.getWindow().getDecorView()).contains("好久不见"));
        assertTrue(StandIn.texts(again.getWindow().getDecorView()).contains("你好呀"));
    }

    /** The more panel's picture: a picture picked on the photo wall is uploaded and reaches the other side. */
    @Test
    public void sendsAPictureFromThePhotoWall() throws Exception {
        // a phone's card with free space, which the picture button asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PhotoPostTest.putInMediaStore("blue.png", Color.BLUE);
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());
        activity.findViewById(R.id.moreSelectBtn).performClick();
        activity.findViewById(R.id.localPicTxt).performClick();
        PhotoPostTest.pickTheOnePicture(activity);

        Predicate<TalkClient.RecvMsg> mine = m -> m.fromUid.equals(me) && m.msgType == 1;
        StandIn.waitFor(() -> yun.received.stream().anyMatch(mine));
        TalkClient.RecvMsg got = yun.received.stream().filter(mine).findFirst().get();
        assertTrue(got.msg, got.msg.startsWith("/chat/") && standIn.server().store().image(got.msg) != null);
        assertEquals(got.msg, standIn.server().store().first("talk_msgs", "msg_id", got.msgId).getString("msg"));
        // sent: neither the sending bar nor resend, and the picture as the stand-in's CDN gives it
        StandIn.waitFor(() -> !activity.findViewById(R.id.talk_myself_pic_sending_pgb).isShown());
        ImageView picture = (ImageView) activity.findViewById(R.id.talk_myself_pic_img);
        StandIn.waitFor(() -> shown(picture) instanceof BitmapDrawable);
        assertTrue(shown(picture) instanceof BitmapDrawable);
        assertFalse(activity.findViewById(R.id.talk_myself_pic_resend_img).isShown());
    }

    /** What an image view shows: a fade's last layer (the loader fades the loaded picture in). */
    private static Drawable shown(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
    }

    @Test
    public void missingFriendFinishesTheScreen() throws Exception {
        Intent intent = talkIntent();
        intent.removeExtra("friend_id");
        // finish() in onCreate: the system does not resume the screen, so only create runs
        assertTrue(Robolectric.buildActivity(TalkActivity.class, intent).create().get().isFinishing());
    }
}
