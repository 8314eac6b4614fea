package com.obrabex.libs.testutil;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * A loopback HTTP server for the libs tests: answers every request with a fixed status and body
 * and keeps the last request's method, body and user agent.
 */
public class LoopbackHttp implements AutoCloseable {

	private final HttpServer server;
	public final AtomicInteger hits = new AtomicInteger();
	public volatile int status = 200;
	public volatile String responseBody = "ok";
	public volatile String lastMethod;
	public volatile String lastBody;
	public volatile String lastUserAgent;

	public LoopbackHttp() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back. A backlog of 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					// The hit is counted first, so a request counts even if reading or answering
					// it later fails.
					hits.incrementAndGet();
					lastMethod = ex.getRequestMethod();
					lastUserAgent = ex.getRequestHeaders().getFirst("User-Agent");
					lastBody = new String(readAll(ex.getRequestBody()), "UTF-8");
					// status and responseBody are read per request, so a test can change them
					// between requests, as WebCacheTest does with the body.
					byte[] out = responseBody.getBytes("UTF-8");
					// A positive length sends a fixed Content-Length. With an empty responseBody
					// the length 0 would make the JDK server switch to chunked encoding instead.
					ex.sendResponseHeaders(status, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the main looper until done says so (work on other threads posts back to it), up to 10 s. */
	public static void awaitMain(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs only tasks already queued. The 10 ms sleep gives other threads time to
			// post more before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
