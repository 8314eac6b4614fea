/*
 * A test HTTP server on the loopback interface. Every request to any path is recorded with its
 * decoded form body, then answered with status 200 and the JSON registered for that path, or a
 * fixed ret 404 JSON when none is registered. Tests register answers, point the code under test at
 * url(), wait with await, then inspect paths, forms or count.
 */
package com.elrara.dsp.dtdsp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** The ad server on loopback for tests: a fixed JSON answer per path, and the forms it was sent. */
public class LoopbackAdServer {
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public LoopbackAdServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The form is stored before the path, so a test that waits on paths finds the matching
            // form already there.
            forms.add(parseForm(exchange.getRequestBody()));
            paths.add(path);
            // Unregistered paths still get HTTP status 200; the 404 appears only inside the JSON.
            byte[] body = answers.getOrDefault(path, "{\"ret\":404}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        // Built from the port actually bound when the server started.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void answer(String path, String json) {
        answers.put(path, json);
    }

    public int count(String path) {
        // Copying first takes a snapshot under the list's lock, as the server thread may add paths
        // during the count.
        return Collections.frequency(new ArrayList<>(paths), path);
    }

    public void stop() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        Map<String, String> form = new LinkedHashMap<>();
        // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its last
        // value, so a=1&b&a=2 gives {a=2}.
        for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall-clock time, checked between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            // Runs everything queued on the main looper, so callbacks posted there run before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
