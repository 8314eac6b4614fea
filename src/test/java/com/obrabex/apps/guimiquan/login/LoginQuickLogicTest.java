package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.SelectIdentityLabelActivity;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Sign-in with an SMS code (LoginQuickLogic), answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginQuickLogicTest {

    private static final String PHONE = "13700137000";
    private StubServer server;
    private int env;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        env = ReleaseConfig.CURR_ENV;
        // the account system is a process-wide singleton holding the context of the test that made it
        // first: start from one on this test's application
        Field instance = AccountSystem.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginBusiness.getInstance().init(RuntimeEnvironment.getApplication());
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(RuntimeEnvironment.getApplication()).saveCustomHost(server.host());
        ServerCfg.updateHost(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LoginQuickIndexActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountSystem.instance(RuntimeEnvironment.getApplication()).logout();
        server.stop();
        ReleaseConfig.CURR_ENV = env;
    }

    /** The JSON reply on success, or the error code as an Integer. */
    private Object loginQuick(String code) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        LoginQuickLogic.getInstance().loginQuick(activity, PHONE, code, new LoginQuickLogic.LoginQuickCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                result.set(jsonObj);
            }

            @Override
            public void onError(int status_code) {
                result.set(status_code);
            }
        });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return result.get();
    }

    @Test
    public void codeFromTheServerSignsInAndAsksForLabels() throws Exception {
        JSONObject user = server.store().addUser(new JSONObject().put("phone", PHONE).put("nickname", "小雨"));
        String code = server.store().issueCode(PHONE);

        Object reply = loginQuick(code);
        assertEquals(JSONObject.class, reply.getClass());
        assertEquals(user.getString("userid"), LoginBusiness.getInstance().getAccount().getUid());
        assertEquals(user.getString("pauth"), LoginBusiness.getInstance().getAccount().getPauth());
        // no labels on the account: the stand-in answers isLabelExists 0, so the label screen follows
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectIdentityLabelActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedWithItsRet() throws Exception {
        server.store().issueCode(PHONE);

        assertEquals(47, loginQuick("000000x"));
        assertFalse(LoginBusiness.getInstance().isLogon());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
