/*
 * Drives the push path end to end under Robolectric. A broadcast carrying a JSON payload in its
 * "content" extra reaches the XG or MiPush receiver, which posts a notification. The
 * notification's content intent, or for a tapped MiPush message a started service intent, then
 * goes through GmqService. GmqService starts MainActivity with from=push, and MainActivity follows
 * the payload's link to the topic page. shown and open are the shared steps. Each test signs in
 * first except the signed-out case, where nothing may be posted.
 */
package com.obrabex.apps.guimiquan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.AppStart;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message delivered to the XG and MiPush receivers (the test plays the push service) becomes a
 * notification; tapping it goes through GmqService to the main screen, which opens the message's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Puts the app in its fresh-install state before any test signs in.
        AppStart.freshInstall(standIn);
    }

    /**
     * The time field is in seconds and the ticker repeats the text, so the payload has every field
     * the filter requires.
     */
    private static String message(int type, String title, String text, String link) throws Exception {
        return new JSONObject().put("type", type).put("title", title).put("text", text).put("ticker", text)
                .put("time", System.currentTimeMillis() / 1000).put("link", link).toString();
    }

    /** The notification shown with title, or null. */
    private Notification shown(String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on the content title only, so titles must differ within a test, and the first
        // match wins.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        return null;
    }

    /** Runs the service a tap starts and the main screen it opens; returns the topic page that one opens. */
    private static Activity open(Intent tap) throws Exception {
        assertEquals(GmqService.class.getName(), tap.getComponent().getClassName());
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1, as a tapped
        // PendingIntent would. The service answers by starting MainActivity.
        Service service = Robolectric.buildService(GmqService.class, tap).create().startCommand(0, 1).get();
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("push", main.getStringExtra("from"));
        // setup() takes the screen through create, start and resume, so it handles its intent. Its
        // link may be followed later, which is why the next line waits until something has been
        // started.
        final Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // (a user without labels is also asked for them)
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null;
                next = shadowOf(screen).getNextStartedActivity()) {
            if (TopicDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
            }
        }
        throw new AssertionError("the link's screen did not open");
    }

    @Test
    public void anXgMessageBecomesANotificationAndItsTapOpensTheTopic() throws Exception {
        standIn.signIn();
        // setPackage makes the broadcast explicit to this app, so only its own receivers get it.
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("content", message(PushMsg.REPLY, "闺蜜圈", "小美回复了你的帖子", "gmq://topic?id=3")));
        StandIn.waitFor(() -> shown("闺蜜圈") != null);
        Notification notification = shown("闺蜜圈");
        assertNotNull("a notification", notification);
        assertEquals("小美回复了你的帖子", shadowOf(notification).getContentText().toString());

        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, and open
        // requires it to target GmqService.
        final Activity topic = open(shadowOf(notification.contentIntent).getSavedIntent());
        // The page fills in only after its request returns, so this text proves the link's id was
        // followed.
        StandIn.waitFor(() -> StandIn.texts(topic.getWindow().getDecorView()).contains("情感树洞"));
        assertTrue(StandIn.texts(topic.getWindow().getDecorView()).contains("情感树洞"));
    }

    @Test
    public void aMiPushMessageBecomesANotificationAndATapOnItsOwnOpensItsLink() throws Exception {
        standIn.signIn();
        String love = message(PushMsg.LOVE, "爱心", "你收到一个爱心", "gmq://topic?id=2");
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("content", love));
        StandIn.waitFor(() -> shown("爱心") != null);
        assertEquals("你收到一个爱心", shadowOf(shown("爱心")).getContentText().toString());

        // a notification the MiPush service showed itself, tapped
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("content", love).putExtra("clicked", true));
        // With clicked set, the receiver answers by starting a service. The test waits on the
        // application's started-service queue and hands that intent to open, the same path a
        // notification tap takes.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Activity topic = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("2", topic.getIntent().getStringExtra("topicId"));
        // The expected title is read from the server's store rather than written here, so the
        // check follows whatever topic 2 is seeded with.
        String title = standIn.server().store().get("topics", "2").getString("title");
        StandIn.waitFor(() -> StandIn.texts(topic.getWindow().getDecorView()).contains(title));
        assertTrue(StandIn.texts(topic.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void aReplyForASignedOutPhoneShowsNothing() throws Exception {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("content", message(PushMsg.REPLY, "回复", "有人回复了你", "gmq://topic?id=3")));
        // the receiver handles it as the broadcast is delivered
        StandIn.waitFor(() -> true);
        // No signIn in this test, so the reply is dropped and no notification with that title
        // exists.
        assertNull(shown("回复"));
    }
}
