/*
 * Tests CfbActivity's JavaScript bridge. The activity loads cfb.html into its WebView and
 * registers a CfbJsInterface under CFBH5Thirdparty. The tests call the bridge methods directly, as
 * the page script would, and read each answer from the last javascript: URL the WebView loaded, of
 * the form CFBH5ThirdpartyJS.callback("id",{json}). When signed in, the login check and the user
 * info answer with 000000. When signed out, they answer with user.invalid and 400000, and
 * callUserLogin starts LoginIndexActivity.
 */
package com.obrabex.apps.guimiquan.cfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wealth page (the gmq://cfb_pingan link): its page asks the app's bridge "CFBH5Thirdparty"
 * for the user's signed data, which the app fetches from the stand-in's caifubao config and hands
 * back through the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CfbActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void thePageGetsTheSignedInUsersSignedData() throws Exception {
        JSONObject me = standIn.signIn();
        CfbActivity page = open();
        final WebView web = (WebView) page.findViewById(R.id.cfb_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/static/h5/cfb.html"));
        CfbJsInterface bridge = (CfbJsInterface) shadowOf(web).getJavascriptInterface("CFBH5Thirdparty");

        // No wait follows, so the login check's answer is already loaded when the call returns.
        bridge.checkUserLoginValid("login-1");
        JSONObject answer = callback(web, "login-1");
        assertEquals("CFBH5Thirdparty|000000", answer.getString("responseCode"));
        assertFalse(answer.getJSONObject("data").getBoolean("isTimeout"));

        bridge.getUserInfo("info-1");
        // The user info is fetched from the server first, so the test waits until the last URL
        // carries this callback id in quotes.
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("\"info-1\""));
        JSONObject info = callback(web, "info-1");
        assertEquals("CFBH5Thirdparty|000000", info.getString("responseCode"));
        JSONObject user = info.getJSONObject("data").getJSONObject("userInfo");
        assertEquals("guimiquan", user.getString("sysId"));
        // rsaValue is checked only for its length of 64 characters.
        assertEquals(64, user.getString("rsaValue").length());
        assertTrue(user.getString("deviceId").length() > 0);
        // encValue is Base64 of UTF-8 JSON holding the signed-in user's userid and nickname.
        JSONObject decoded = new JSONObject(new String(Base64.decode(user.getString("encValue"), Base64.DEFAULT), "UTF-8"));
        assertEquals(me.getString("userid"), decoded.getString("userid"));
        assertEquals("小雨", decoded.getString("nickname"));
    }

    @Test
    public void signedOutThePageIsToldToSignIn() throws Exception {
        standIn.signIn();
        // The user exists on the server, but the app holds no session after logout.
        LoginBusiness.getInstance().logout();
        CfbActivity page = open();
        final WebView web = (WebView) page.findViewById(R.id.cfb_webView);
        CfbJsInterface bridge = (CfbJsInterface) shadowOf(web).getJavascriptInterface("CFBH5Thirdparty");

        bridge.checkUserLoginValid("login-1");
        assertEquals("CFBH5Thirdparty|user.invalid", callback(web, "login-1").getString("responseCode"));
        bridge.getUserInfo("info-1");
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("\"info-1\""));
        assertEquals("CFBH5Thirdparty|400000", callback(web, "info-1").getString("responseCode"));

        // the page's sign-in call opens the sign-in screen
        bridge.callUserLogin("{}", "login-2");
        // The sign-in screen is read from the started-activity queue without waiting, so
        // callUserLogin starts it synchronously.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.obrabex.apps.guimiquan.login.LoginIndexActivity", next.getComponent().getClassName());
    }

    /** As LinkFactory opens it for gmq://cfb_pingan. */
    private static CfbActivity open() {
        return Robolectric.buildActivity(CfbActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CfbActivity.class)).setup().get();
    }

    /** The answer the app last handed to the page's CFBH5ThirdpartyJS.callback for callbackId. */
    private static JSONObject callback(WebView web, String callbackId) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // For example, javascript:CFBH5ThirdpartyJS.callback("login-1",{...}) loses this head and
        // its last character, the closing parenthesis, which leaves {...} to parse.
        String head = "javascript:CFBH5ThirdpartyJS.callback(\"" + callbackId + "\",";
        assertTrue(url, url.startsWith(head));
        return new JSONObject(url.substring(head.length(), url.length() - 1));
    }
}
