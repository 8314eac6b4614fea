package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.libs.smile.SmileEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void missingFriendFinishesTheScreen() throws Exception {
        Intent intent = talkIntent();
        intent.removeExtra("friend_id");
        // finish() in onCreate: the system does not resume the screen, so only create runs
        assertTrue(Robolectric.buildActivity(TalkActivity.class, intent).create().get().isFinishing());
    }
}
