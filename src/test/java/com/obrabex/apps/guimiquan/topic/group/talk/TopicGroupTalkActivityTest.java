package com.obrabex.apps.guimiquan.topic.group.talk;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class TopicGroupTalkActivityTest {
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        // nothing answers on this loopback port: the screen is built without server data
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Context context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + server.getLocalPort());
        ServerCfg.updateHost(context);
        // the account system is a process-wide singleton holding the context of the test that made it
        // first: start from one on this test's application, signed in as the app does at login
        Field instance = AccountSystem.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountKeeper.saveAccount(context, new Account("me", "auth", "pauth", 1));
        LoginBusiness.getInstance().init(context);
        TalkModel.instance().init(context, "me");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void replyPanelOffersPictureCameraAndAddTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicGroupTalkActivity.class);
        intent.putExtra("group_id", "g1");
        TopicGroupTalkActivity activity = Robolectric.buildActivity(TopicGroupTalkActivity.class, intent).create().get();

        assertNotNull(activity.findViewById(R.id.localPicTxt));
        assertNotNull(activity.findViewById(R.id.cameraTxt));
        assertNotNull(activity.findViewById(R.id.addTimeTxt));
    }
}
