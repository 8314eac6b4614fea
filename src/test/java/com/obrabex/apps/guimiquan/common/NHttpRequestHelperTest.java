/*
 * Runs NHttpRequestHelper against a JDK HttpServer on a free loopback port. setUp starts the
 * server, saves its address as the custom host with CURR_ENV 4, and calls updateHost, which points
 * ServerCfg's hosts at it. tearDown stops the server and sets CURR_ENV back to 0. The handler
 * records each request's path and decoded form, then answers by path: ret 0 with data, ret 17 with
 * a message, non-JSON, or an empty 500 for any other path. request sends one call and spins the
 * main looper until a callback fills in a Result.
 */
package com.obrabex.apps.guimiquan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The request path as the screens use it: the app pointed at a loopback server through its
 * custom-host setting, a form posted with the standard fields, and the reply's ret mapped onto
 * onSuccess / onError.
 */
@RunWith(RobolectricTestRunner.class)
public class NHttpRequestHelperTest {

    /**
     * The handler writes these fields on the server's thread; the test reads them after the
     * callback, when the request has already been handled.
     */
    private HttpServer server;
    private final Map<String, String> lastForm = new HashMap<String, String>();
    private String lastPath;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; a backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            // Cleared on every request, so lastForm holds only the latest request's fields.
            lastForm.clear();
            // Each a=b pair is URL-decoded; a pair with no '=' or an empty name is skipped, so an
            // empty body adds nothing.
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    lastForm.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String body;
            int status = 200;
            switch (lastPath) {
                case "/mobi/v1/ok.json": body = "{\"ret\":0,\"data\":{\"name\":\"amy\"}}"; break;
                case "/mobi/v1/refused.json": body = "{\"ret\":17,\"msg\":\"no\"}"; break;
                case "/mobi/v1/garbled.json": body = "<html>"; break;
                // Any other path, such as /mobi/v1/missing.json, gets a 500 with no body, which
                // the helper reports as -1.
                default: body = ""; status = 500; break;
            }
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 means no body; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            // Closing the body stream ends the exchange and sends the response.
            out.close();
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        // With CURR_ENV 4, updateHost takes this saved custom host, as
        // customHostPointsEveryServerAtIt checks.
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + server.getAddress().getPort());
        ServerCfg.updateHost(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void customHostPointsEveryServerAtIt() {
        String host = "127.0.0.1:" + server.getAddress().getPort();
        assertEquals("http://" + host, ServerCfg.HOST);
        assertEquals("http://" + host, ServerCfg.CDN);
        assertEquals("127.0.0.1", ServerCfg.TALK_HOST);
        // The custom host's port becomes the talk port as well.
        assertEquals(server.getAddress().getPort(), ServerCfg.TALK_PORT);
    }

    @Test
    public void retZeroIsParsedAndPassedToOnSuccess() {
        Result result = request("/mobi/v1/ok.json", false);
        assertEquals("/mobi/v1/ok.json", lastPath);
        // "page" comes from the caller's params, while platform and did are added by the helper to
        // every form.
        assertEquals("1", lastForm.get("page"));
        assertEquals("Android", lastForm.get("platform"));
        assertTrue(lastForm.containsKey("did"));
        assertEquals("amy", result.success);
        assertNull(result.errorCode);
    }

    @Test
    public void errorsCarryTheServerRetOrTheirOwnCode() {
        Result refused = request("/mobi/v1/refused.json", false);
        // A nonzero ret such as 17 reaches onError unchanged, together with the whole reply JSON.
        assertEquals(Integer.valueOf(17), refused.errorCode);
        assertEquals("no", refused.errorJson.optString("msg"));

        // The codes are the helper's own: -1 for the empty 500, -2 for a body that is not JSON,
        // and -3 when doParse throws even though ret is 0.
        assertEquals(Integer.valueOf(-1), request("/mobi/v1/missing.json", false).errorCode);
        assertEquals(Integer.valueOf(-2), request("/mobi/v1/garbled.json", false).errorCode);
        assertEquals(Integer.valueOf(-3), request("/mobi/v1/ok.json", true).errorCode);
    }

    private static class Result {
        String success;
        Integer errorCode;
        JSONObject errorJson;
    }

    private Result request(String path, final boolean failParse) {
        final Result result = new Result();
        // A one-element array, so the anonymous callback can set the flag from inside.
        final boolean[] done = {false};
        NHttpRequestHelper<String> helper = new NHttpRequestHelper<String>(RuntimeEnvironment.getApplication(),
                new NHttpRequestHelper.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        result.success = s;
                        done[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, JSONObject json) {
                        result.errorCode = errorCode;
                        result.errorJson = json;
                        done[0] = true;
                    }

                    @Override
                    public String doParse(JSONObject res) throws JSONException {
                        if (failParse) {
                            throw new JSONException("bad data");
                        }
                        return res.getJSONObject("data").getString("name");
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        helper.startGetting(path, params);
        // Waits at most 10 s, idling the main looper every 20 ms so callbacks posted to the main
        // thread can run; an interrupt ends the loop early, and the assert below then reports it.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("no callback", done[0]);
        return result;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
