/*
 * Talks to StubServer over plain HttpURLConnection, without any app code, to check the
 * registration and password-login flow, the config sections chosen by type, 404 for unknown paths,
 * and image serving. fetch POSTs a URL-encoded form and reads the whole body, and post parses that
 * body as JSON. Each test gets a fresh server from setUp, which tearDown stops.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setDoOutput makes this a POST, and a body is written even when form is empty. Only the
     * values are URL-encoded; keys go in as given, so ("phone", "138...") becomes "phone=138...".
     * A non-2xx status makes getInputStream throw IOException, so a server error surfaces as an
     * exception, not as a body.
     */
    private byte[] fetch(String path, String... form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url(path)).openConnection();
        conn.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    private JSONObject post(String path, String... form) throws Exception {
        return new JSONObject(new String(fetch(path, form), StandardCharsets.UTF_8));
    }

    @Test
    public void registeredUserSignsInWithPassword() throws Exception {
        // A new number answers isPhoneExist 0, and this request also leaves a code in the store
        // for the next steps.
        assertEquals(0, post("/mobi/v1/captcha/phone_register.json", "phone", "13800000001").getInt("isPhoneExist"));
        String code = server.store().code("13800000001");
        // A wrong code answers ret 47; registering afterwards with the stored code succeeds with
        // ret 0 and isFirst "1".
        assertEquals(47, post("/mobi/v4/account/phone_register.json", "phone", "13800000001", "code", "x").getInt("ret"));
        JSONObject reg = post("/mobi/v4/account/phone_register.json", "phone", "13800000001", "code", code,
                "password", "secret1", "nickname", "小美");
        assertEquals(0, reg.getInt("ret"));
        assertEquals("1", reg.getString("isFirst"));

        // A wrong password (ret 40) and an unknown phone (ret 39) get distinct codes, and only the
        // correct pair logs in.
        assertEquals(40, post("/mobi/login/phone.json", "phone", "13800000001", "password", "wrong1").getInt("ret"));
        assertEquals(39, post("/mobi/login/phone.json", "phone", "13800000002", "password", "secret1").getInt("ret"));
        JSONObject login = post("/mobi/login/phone.json", "phone", "13800000001", "password", "secret1");
        assertEquals(0, login.getInt("ret"));
        assertEquals(reg.getString("userid"), login.getJSONObject("data").getString("userid"));
        assertEquals("小美", server.store().userByAuth(login.getString("auth")).getString("nickname"));
    }

    @Test
    public void configAnswersTheSectionsOfTheTypeMask() throws Exception {
        // Type 199 must bring back exactly these six sections and not business, while type 264 on
        // the v3 path brings back business.
        JSONObject data = post("/mobi/v4/config/latest.json", "type", "199").getJSONObject("data");
        for (String key : new String[] {"categories", "feed", "report_types", "report_user_types", "chat", "sys"}) {
            assertTrue(key, data.has(key));
        }
        assertFalse(data.has("business"));
        assertTrue(post("/mobi/v3/config/latest.json", "type", "264").getJSONObject("data").has("business"));
    }

    @Test
    public void unknownPathIsAnErrorAndImagePathsAreImages() throws Exception {
        HttpURLConnection unknown = (HttpURLConnection) new URL(server.url("/mobi/v9/nothing/here.json")).openConnection();
        // getResponseCode is used here because getInputStream would throw on a 404.
        assertEquals(404, unknown.getResponseCode());
        JSONObject splash = post("/mobi/v5/config/splash_screen.json", "size", "high").getJSONObject("data");
        String img = splash.getString("img");
        byte[] png = fetch(img.substring(img.indexOf('/', "http://".length())));
        // 0x89 followed by 'P' begins the PNG signature. The & 0xff is needed because Java bytes
        // are signed and 0x89 reads as -119.
        assertEquals(0x89, png[0] & 0xff);
        assertEquals('P', png[1]);
    }
}
