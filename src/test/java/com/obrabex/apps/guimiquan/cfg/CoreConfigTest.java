/*
 * Checks the transport that the core config names. Class-level system properties give the WNS
 * registration and make Robolectric bind real services before the application starts. Each test
 * points gmq.wns.server at the current StandIn's WNS address, opens MainActivity as the splash
 * does so that it fetches hosts_get.json, and then signs in through LoginIndexActivity. With the
 * HTTP answer, ServerCfg takes the hosts and the chat port, and nothing reaches the server's
 * wns_requests log. With http_transport set to "wns", the sign-in path shows up in that log and
 * the account carries the stored auth. After each test the connect type and WNS are reset, because
 * both are process-wide.
 */
package com.obrabex.apps.guimiquan.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.wns.WnsMgr;
import com.tencent.wns.client.inte.WnsClientFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/**
 * The core config and the transport it names: the main screen asks the stand-in's hosts_get.json and
 * applies its hosts, chat port and transport; with "wns" the app's requests go over the WNS channel
 * that the application started, through the stand-in's WNS access server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    /**
     * Lists every property this class sets, so clearSettings can remove them all and later test
     * classes in the same JVM start without them.
     */
    private static final String[] SETTINGS = {"gmq.wns.authId", "gmq.wns.publicKey", "gmq.wns.selfDefineKey",
            "gmq.wns.server", "robolectric.bindRealServices"};

    @Rule
    public StandIn standIn = new StandIn();

    /** The app's WNS registration, set before the application starts (its settings, as the README says). */
    @BeforeClass
    public static void wnsRegistration() {
        System.setProperty("gmq.wns.authId", "20170");
        System.setProperty("gmq.wns.publicKey", "pk-test");
        System.setProperty("gmq.wns.selfDefineKey", "sk-test");
        // the manifest's WnsMain service is bound as on a phone
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void clearSettings() {
        for (String name : SETTINGS) {
            System.clearProperty(name);
        }
    }

    @Before
    public void pointWnsAtTheStandIn() throws Exception {
        // The address comes from the current StandIn server's store, so it is read before each
        // test, not once per class.
        System.setProperty("gmq.wns.server", (String) standIn.server().store().value("wns.server"));
    }

    /** Plain HTTP and WNS stopped again, for the tests that follow in this process. */
    @After
    public void plainAgain() {
        NetUtil.setConnectType(1);
        WnsClientFactory.getThirdPartyWnsService().stopWnsService();
    }

    /** The main screen as the splash opens it (WelcomeLogic.jump). */
    private static void openMainScreen() {
        // The same flags the splash uses, so the screen starts as it does after the welcome flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Signs in on the sign-in screen by phone and password; returns the screen it opens then. */
    private Activity signInOnTheLoginScreen() throws Exception {
        // Stores the account whose phone and password the form below types in, so the server
        // accepts the sign-in.
        standIn.server().store().addUser(new JSONObject().put("phone", StandIn.PHONE)
                .put("password", StandIn.PASSWORD).put("labels", "1").put("nickname", "小雨"));
        final LoginIndexActivity login = Robolectric.buildActivity(LoginIndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginIndexActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_index_account_input)).setText(StandIn.PHONE);
        ((EditText) login.findViewById(R.id.activity_login_index_passwd_input)).setText(StandIn.PASSWORD);
        // what the main screen opened before is no answer to this
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        // The click sends the sign-in over whichever transport the core config chose.
        login.findViewById(R.id.activity_login_index_loginbtn).performClick();
        // signed in, the screen opens the next one and finishes
        StandIn.waitFor(login::isFinishing);
        // StandIn.next gives the screen the sign-in screen started after it finished.
        return StandIn.next(login);
    }

    private List<String> wnsPaths() throws Exception {
        List<String> paths = new ArrayList<String>();
        // Each row of wns_requests logs one request that came in over the WNS channel, with its
        // path.
        for (JSONObject row : standIn.server().store().list("wns_requests")) {
            paths.add(row.getString("path"));
        }
        return paths;
    }

    @Test
    public void httpAnswerGivesTheHostsAndChatPortAndTheSignInGoesPlain() throws Exception {
        // the chat port another area of the stand-in (the talk server) hands out
        standIn.server().store().put("chat.port", 45678);

        openMainScreen();
        // TALK_PORT changing to 45678 shows the hosts answer was applied, and the assertions below
        // read the fields that answer set.
        StandIn.waitFor(() -> ServerCfg.TALK_PORT == 45678);

        assertEquals(45678, ServerCfg.TALK_PORT);
        assertEquals("127.0.0.1", ServerCfg.TALK_HOST);
        // The answer points both HOST and CDN at the StandIn server's root URL.
        assertEquals(standIn.server().url(""), ServerCfg.HOST);
        assertEquals(standIn.server().url(""), ServerCfg.CDN);

        Activity next = signInOnTheLoginScreen();
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        assertTrue(LoginBusiness.getInstance().isLogon());
        // "[]" means no request went over WNS.
        assertEquals("[]", wnsPaths().toString());
    }

    @Test
    public void wnsAnswerSendsTheSignInOverTheWnsChannel() throws Exception {
        Store store = standIn.server().store();
        // Makes the hosts answer name "wns" as the transport.
        store.put("http_transport", "wns");

        openMainScreen();
        // the first requests after the answer open the WNS session; the access server gives it a wid
        StandIn.waitFor(() -> WnsMgr.getInstance().isWnsReady());
        assertTrue("wns ready", WnsMgr.getInstance().isWnsReady());

        Activity next = signInOnTheLoginScreen();
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        List<String> shown = StandIn.texts(next.getWindow().getDecorView());
        // The signed-in main screen must show its four tab labels.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("首页", "发现", "消息", "我")));
        assertTrue(LoginBusiness.getInstance().isLogon());
        // The phone sign-in request must appear among the paths logged by the WNS access server.
        assertTrue(wnsPaths().toString(), wnsPaths().contains("/mobi/login/phone.json"));
        // The auth the server stored for the user must equal the app account's auth, so the
        // sign-in answer came back over WNS and was applied.
        assertEquals(store.first("users", "phone", StandIn.PHONE).getString("auth"),
                LoginBusiness.getInstance().getAccount().getAuth());
    }
}
