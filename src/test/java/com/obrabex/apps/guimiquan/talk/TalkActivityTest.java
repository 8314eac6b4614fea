package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.smile.SmileEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {
    private ServerSocket talkServer;

    @Before
    public void setUp() throws Exception {
        // a loopback socket that accepts nothing stands for the chat server
        talkServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Context context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + talkServer.getLocalPort());
        ServerCfg.updateHost(context);
        // the account system is a process-wide singleton holding the context of the test that made it
        // first: start from one on this test's application
        Field instance = AccountSystem.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountKeeper.saveAccount(context, new Account("me", "auth", "pauth", 1));
        LoginBusiness.getInstance().init(context);
        TalkModel.instance().init(context, "me");
        GmqTalkClient.instance().init(context, ServerCfg.TALK_HOST, ServerCfg.TALK_PORT, "me", "key", "dev");
    }

    @After
    public void tearDown() throws Exception {
        talkServer.close();
        ReleaseConfig.CURR_ENV = 0;
    }

    private Intent talkIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("friend_id", "f1");
        intent.putExtra("friend_name", "Lily");
        intent.putExtra("logon_uid", "me");
        intent.putExtra("logon_icon", "icon.jpg");
        return intent;
    }

    @Test
    public void typedTextIsSentAndShownInTheList() {
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talkIntent()).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Lily", ((TextView) activity.findViewById(R.id.talk_title)).getText().toString());
        ListView list = ((ScrollListView) activity.findViewById(R.id.talk_list)).getRefreshableView();
        int before = list.getAdapter().getCount();

        SmileEditText edit = (SmileEditText) activity.findViewById(R.id.smileEditText);
        edit.setText("hello");
        activity.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", edit.getText().toString());
        assertTrue(list.getAdapter().getCount() > before);
    }

    @Test
    public void missingFriendFinishesTheScreen() {
        Intent intent = talkIntent();
        intent.removeExtra("friend_id");
        // finish() in onCreate: the system does not resume the screen, so only create runs
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
