package com.obrabex.apps.guimiquan.login.phonePasswd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.phoneRegister.RegisterUserInfo;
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

/** Registration and password reset by phone code (PhonePasswdModel), answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhonePasswdModelTest {

    private static final String PHONE = "13600136000";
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountSystem.instance(RuntimeEnvironment.getApplication()).logout();
        server.stop();
        ReleaseConfig.CURR_ENV = env;
    }

    /** Keeps the reply on success, or the ret as an Integer ("net" when offline). */
    private static class Result implements PhonePasswdModel.SetPasswdCallback {
        final AtomicReference<Object> value = new AtomicReference<Object>();

        @Override
        public void onSuccess(JSONObject response) {
            value.set(response);
        }

        @Override
        public void onFail(int ret) {
            value.set(ret);
        }

        @Override
        public void onNetFail() {
            value.set("net");
        }

        Object await() throws InterruptedException {
            for (int i = 0; i < 200 && value.get() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            return value.get();
        }
    }

    @Test
    public void registrationCreatesTheAccountAndSignsIn() throws Exception {
        String code = server.store().issueCode(PHONE);
        Result result = new Result();
        PhonePasswdModel.getInstance().setRegisterPasswd(activity,
                new RegisterUserInfo("小雪", PHONE, code, "secret1", "3-5"), result);

        JSONObject reply = (JSONObject) result.await();
        JSONObject user = server.store().first("users", "phone", PHONE);
        assertEquals("小雪", user.getString("nickname"));
        assertEquals("3-5", user.getString("labels"));
        assertEquals(user.getString("userid"), reply.getString("userid"));
        assertEquals(user.getString("auth"), LoginBusiness.getInstance().getAccount().getAuth());

        // the same phone a second time is refused (ret 121)
        result = new Result();
        PhonePasswdModel.getInstance().setRegisterPasswd(activity,
                new RegisterUserInfo("小雪", PHONE, code, "secret1", ""), result);
        assertEquals(121, result.await());
    }

    @Test
    public void resetSetsTheNewPasswordOnlyWithTheRightCode() throws Exception {
        server.store().addUser(new JSONObject().put("phone", PHONE).put("password", "old123"));
        String code = server.store().issueCode(PHONE);

        Result wrong = new Result();
        PhonePasswdModel.getInstance().resetPasswd(activity, PHONE, "x" + code, "new456", wrong);
        assertEquals(47, wrong.await());
        assertEquals("old123", server.store().first("users", "phone", PHONE).getString("password"));

        Result right = new Result();
        PhonePasswdModel.getInstance().resetPasswd(activity, PHONE, code, "new456", right);
        JSONObject reply = (JSONObject) right.await();
        JSONObject user = server.store().first("users", "phone", PHONE);
        assertEquals("new456", user.getString("password"));
        assertEquals(user.getString("pauth"), reply.getString("pauth"));
    }
}
