package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** Password sign-in on the login screen, answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginIndexActivityTest {

    private StubServer server;
    private Context context;
    private int env;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        env = ReleaseConfig.CURR_ENV;
        // the account system is a process-wide singleton holding the context of the test that made it
        // first: start from one on this test's application
        Field instance = AccountSystem.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginBusiness.getInstance().init(context);
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost(server.host());
        ServerCfg.updateHost(context);
        user = server.store().addUser(new JSONObject().put("phone", "13800138000")
                .put("password", "secret1").put("labels", "1").put("nickname", "小美"));
    }

    @After
    public void tearDown() {
        AccountSystem.instance(context).logout();
        server.stop();
        ReleaseConfig.CURR_ENV = env;
    }

    private LoginIndexActivity login(String account, String password) {
        LoginIndexActivity activity = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_index_account_input)).setText(account);
        ((EditText) activity.findViewById(R.id.activity_login_index_passwd_input)).setText(password);
        activity.findViewById(R.id.activity_login_index_loginbtn).performClick();
        return activity;
    }

    /** Runs the main looper until the screen opens another or a tip shows (the reply comes back on it). */
    private static Intent await(LoginIndexActivity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void phoneAndPasswordSignInAndOpenTheMainScreen() throws Exception {
        LoginIndexActivity activity = login("13800138000", "secret1");

        Intent next = await(activity);
        assertNotNull("a screen after sign-in, tip: " + ShadowToast.getTextOfLatestToast(), next);
        // the account has labels, so the stand-in answers isLabelExists 1 and the app goes home
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginBusiness.getInstance().isLogon());
        assertEquals(user.getString("userid"), LoginBusiness.getInstance().getAccount().getUid());
        assertEquals(user.getString("auth"), LoginBusiness.getInstance().getAccount().getAuth());
        assertTrue(activity.isFinishing());
        assertEquals("13800138000", SharedPerferencesUtils.initPerferencesUtils(context).getLoginPhoneNum());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneShowTheirTipsAndStaySignedOut() throws Exception {
        LoginIndexActivity activity = login("13800138000", "wrong12");
        assertNull(await(activity));
        assertEquals(context.getString(R.string.login_index_login_with_phone_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity = login("13900139000", "secret1");
        assertNull(await(activity));
        assertEquals(context.getString(R.string.login_index_login_with_phone_no_account), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginBusiness.getInstance().isLogon());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginIndexActivity activity = login("13800138000", "abc12");
        assertEquals(context.getString(R.string.tip_register_ucenter_passwd_input_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(LoginBusiness.getInstance().isLogon());
    }
}
