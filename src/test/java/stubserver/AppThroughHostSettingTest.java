/*
 * Runs the app's own request helper, splash models and backend config centre against a local
 * StubServer, reached by saving the server's host as the custom host. setUp starts the server,
 * swaps ReleaseConfig.CURR_ENV, saves the host and then calls ServerCfg.updateHost. tearDown stops
 * the server and restores the environment. Replies are delivered on the main looper, so every
 * check waits through await, which pumps that looper until a callback fills an AtomicReference.
 * Some assertions read the server's store directly to confirm what a request left there.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.splashscreen.ObrabexSplashScreenModel;
import com.obrabex.apps.guimiquan.splashscreen.SplashScreenEntity;
import com.obrabex.apps.guimiquan.splashscreen.SplashScreenModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's own request code reaching the stand-in through the custom-host setting. */
@RunWith(RobolectricTestRunner.class)
public class AppThroughHostSettingTest {

    private StubServer server;
    private Context context;
    /**
     * Holds the CURR_ENV value from before the test, because the field is static and would
     * otherwise stay changed for later tests in the same JVM.
     */
    private int env;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        env = ReleaseConfig.CURR_ENV;
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost(server.host());
        // ServerCfg.updateHost is called only after CURR_ENV and the custom host are both set; the
        // first test asserts the HOST that results.
        ServerCfg.updateHost(context);
    }

    @After
    public void tearDown() {
        server.stop();
        ReleaseConfig.CURR_ENV = env;
    }

    /** Callback that keeps the parsed result, or the error code as an Integer. */
    private static class Result<T> implements NHttpRequestHelper.Callback<T> {
        final AtomicReference<Object> value = new AtomicReference<Object>();
        private final boolean parseJson;

        Result(boolean parseJson) {
            this.parseJson = parseJson;
        }

        @Override
        public void onSuccess(T t) {
            // A null result is recorded as the string "null", because await keeps waiting while
            // the reference is null; a null parse must still end the wait.
            value.set(t == null ? "null" : t);
        }

        @Override
        public void onError(int errorCode, JSONObject json) {
            // The code is boxed as an Integer so callers can tell a failure from a parsed reply;
            // an unserved path, for example, yields Integer -1.
            value.set(Integer.valueOf(errorCode));
        }

        @SuppressWarnings("unchecked")
        @Override
        public T doParse(JSONObject res) throws JSONException {
            // With parseJson true the raw reply object is passed through. With false, this gives
            // null, so subclasses that want a typed result override doParse instead.
            return parseJson ? (T) res : null;
        }

        Object await() throws InterruptedException {
            return AppThroughHostSettingTest.await(value);
        }
    }

    /** Runs the main looper until the value is set (the app answers on the main thread). */
    static Object await(AtomicReference<Object> value) throws InterruptedException {
        // Waits at most ten seconds: each round sleeps briefly and then idles the main looper, so
        // that callbacks posted from the network thread can run. On timeout it returns null, which
        // then fails the caller's instanceof assertion.
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /**
     * form holds alternating keys and values, for example ("phone", "139...") becomes
     * {phone=139...}; an odd count throws at form[i + 1].
     */
    private JSONObject post(String path, String... form) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        Result<JSONObject> result = new Result<JSONObject>(true);
        new NHttpRequestHelper<JSONObject>(context, result).startGetting(path, params);
        Object value = result.await();
        // The message includes the value, so a timeout shows null and an error shows its Integer
        // code.
        assertTrue("reply of " + path + ": " + value, value instanceof JSONObject);
        return (JSONObject) value;
    }

    @Test
    public void splashRequestsReachTheStandIn() throws Exception {
        // Confirms the host switch in setUp took effect before any request is made.
        assertEquals("http://" + server.host(), ServerCfg.HOST);

        Result<Boolean> config = new Result<Boolean>(false) {
            @Override
            public Boolean doParse(JSONObject json) throws JSONException {
                // The test expects FALSE, so the stub server's showAD value must be something
                // other than 1.
                return json.getJSONObject("data").getInt("showAD") == 1;
            }
        };
        SplashScreenModel.getSplashConfig(context, config);
        assertEquals(Boolean.FALSE, config.await());

        Result<SplashScreenEntity> splash = new Result<SplashScreenEntity>(false) {
            @Override
            public SplashScreenEntity doParse(JSONObject json) throws JSONException {
                return ObrabexSplashScreenModel.parseSplashScreen(json);
            }
        };
        ObrabexSplashScreenModel.getSplashScreen(context, "high", splash);
        SplashScreenEntity entity = (SplashScreenEntity) splash.await();
        assertNotNull(entity);
        // The splash image is expected under ServerCfg.CDN, which ties the parsed entity to the
        // configured CDN base.
        assertTrue(entity.getImgUrl().startsWith(ServerCfg.CDN));
    }

    @Test
    public void backendConfigCentreParsesEveryTypeFromTheStandIn() throws Exception {
        // Each of the types 1 to 6 gets its own AtomicReference, so an earlier result cannot end
        // the wait. onFail stores a String, which fails the instanceof check.
        for (int type = 1; type <= 6; type++) {
            final AtomicReference<Object> got = new AtomicReference<Object>();
            BackendCfgCenter.getInstance(context).get(type, new BackendCfgCenter.Callback() {
                @Override
                public void onSucc(int t, IBackendCfg cfg) {
                    got.set(cfg);
                }

                @Override
                public void onFail(int t) {
                    got.set("failed");
                }
            });
            assertTrue("config type " + type, await(got) instanceof IBackendCfg);
        }
    }

    @Test
    public void postedProfileIsStoredAndReadBack() throws Exception {
        // The captcha request comes first so that the store holds a code for this phone;
        // store().code then reads that code directly.
        post("/mobi/v1/captcha/quick_login.json", "phone", "13900000009");
        JSONObject login = post("/mobi/login/quick_login.json", "phone", "13900000009",
                "code", server.store().code("13900000009"));
        // The auth token from login is used both to post save_info and to look the user up in the
        // server's store.
        String auth = login.getString("auth");

        post("/mobi/v2/user/save_info.json", "auth", auth, "nickname", "小雨", "about", "你好");
        JSONObject user = server.store().userByAuth(auth);
        assertEquals("小雨", user.getString("nickname"));
        assertEquals("你好", user.getString("about"));
        // No did field was posted, and the stored user must not gain one.
        assertFalse(user.has("did"));

        Result<Object> unknown = new Result<Object>(false);
        // params is null here, so the request goes out with no form fields.
        new NHttpRequestHelper<Object>(context, unknown).startGetting("/mobi/v1/no/such.json", null);
        // an unserved path answers HTTP 404, which the app takes as a failed request (-1)
        assertEquals(Integer.valueOf(-1), unknown.await());
    }
}
