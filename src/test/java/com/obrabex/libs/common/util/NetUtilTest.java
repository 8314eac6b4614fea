package com.obrabex.libs.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obrabex.libs.testutil.LoopbackHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	@After
	public void tearDown() {
		NetUtil.setConnectType(1);
	}

	@Test
	public void httpPostSendsTheFormAndReturnsTheBody() throws Exception {
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.responseBody = "{\"ret\":0}";
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("a", "1");
			// The non-ASCII value checks that the form body is URL-encoded from UTF-8 bytes.
			// LinkedHashMap keeps the insertion order, so the exact body a=1&name=... can be
			// asserted.
			params.put("name", "蜜");

			String result = NetUtil.httpPost(server.url("/mobi/v1/x.json"), params, "test-agent", 1);

			assertEquals("{\"ret\":0}", result);
			assertEquals("POST", server.lastMethod);
			assertEquals("a=1&name=%E8%9C%9C", server.lastBody);
			assertEquals("test-agent", server.lastUserAgent);
		}
	}

	@Test
	public void httpPostGivesNullOnErrorStatusOrNoServer() throws Exception {
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.status = 500;
			assertNull(NetUtil.httpPost(server.url("/x"), null, "", 0));
		}
		// Binding port 0 and then closing the socket leaves a port with nothing listening. The
		// post below meets a refused connection and must still give null rather than throw.
		int freePort;
		try (ServerSocket s = new ServerSocket(0)) {
			freePort = s.getLocalPort();
		}
		assertNull(NetUtil.httpPost("http://127.0.0.1:" + freePort + "/x", null, "", 0));
	}

	@Test
	public void wnsConnectTypeFallsBackToPlainHttpWhileWnsIsNotReady() throws Exception {
		try (LoopbackHttp server = new LoopbackHttp()) {
			NetUtil.setConnectType(2);
			assertEquals("ok", NetUtil.httpPost(server.url("/x"), new LinkedHashMap<String, String>(), "", 1));
			// A single hit shows the request went out exactly once to the loopback server with
			// connect type 2.
			assertEquals(1, server.hits.get());
		}
	}

	@Test
	public void isConnectedReadsTheConnectivityService() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(NetUtil.isConnected(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetUtil.isConnected(context));
		assertEquals(-1, NetUtil.getNetworkType(context));
	}
}
