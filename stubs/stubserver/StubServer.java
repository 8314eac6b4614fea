// Stand-in for the app's backend: a small HTTP server on a loopback port that answers the app's
// "/mobi/..." requests with the {"ret": 0, "data": ...} envelope from an in-memory Store, and
// serves images for the CDN. The app reaches it only through its custom-host setting.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;

/**
 * Start with {@link #start()} (ephemeral port) and stop with {@link #stop()}; {@link #host()} is
 * the value for SharedPerferencesUtils.saveCustomHost (with ReleaseConfig.CURR_ENV 4 and
 * ServerCfg.updateHost). Every class of this package that implements {@link Area} (with a no-arg
 * constructor) is found on the class path and registers its paths with {@link #on}, so an area is
 * added by adding its file. Handlers answer {@link #ok}, {@link #okFlat} or {@link #error};
 * {@link SignedIn} handles paths that need the user of the request's "auth"; the data lives in
 * {@link #store()}.
 */
public final class StubServer {

    /** HTTP status for a path that nothing serves (no handler, no file), as a web server answers it. */
    public static final int RET_UNKNOWN_PATH = 404;
    /** ret for a request that needs a signed-in user and has no valid auth. */
    public static final int RET_NOT_SIGNED_IN = 401;
    /** ret for missing or wrong parameters. */
    public static final int RET_BAD_PARAM = 400;
    /** ret when a handler fails. */
    public static final int RET_SERVER_ERROR = 500;

    /** One area of the backend (config, login, topics ...) registering its handlers. */
    public interface Area {
        void register(StubServer server);
    }

    /** Answers one path; returns the whole reply (see {@link #ok}, {@link #error}). */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request: its path and the parameters of the query and the (form or multipart) body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        private final Store store;

        Request(String method, String path, Map<String, String> params, Map<String, byte[]> files, Store store) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The user whose auth the request carries, or null. */
        public JSONObject user() {
            return store.userByAuth(params.get("auth"));
        }
    }

    /** A handler for signed-in users: a request without a valid auth gets RET_NOT_SIGNED_IN. */
    public abstract static class SignedIn implements Handler {
        @Override
        public JSONObject handle(Request request) throws Exception {
            JSONObject user = request.user();
            return user == null ? error(RET_NOT_SIGNED_IN, "not signed in") : handle(request, user);
        }

        protected abstract JSONObject handle(Request request, JSONObject user) throws Exception;
    }

    /** A signed-in user's request, as a lambda. */
    public interface UserHandler {
        JSONObject handle(Request request, JSONObject user) throws Exception;
    }

    private final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService executor;
    private final List<java.io.Closeable> closeOnStop = new ArrayList<java.io.Closeable>();
    private final Map<Integer, Integer> sharedPorts = new HashMap<Integer, Integer>();
    private ServerSocket front;

    private StubServer() {
    }

    /** Starts a server on an ephemeral loopback port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server.registerAreas();
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        server.executor.execute(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        });
        return server;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        executor.shutdownNow();
        for (java.io.Closeable c : closeOnStop) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** For an area that starts a server of its own (e.g. the talk or live chat server): closed by {@link #stop()}. */
    public synchronized void closeOnStop(java.io.Closeable c) {
        closeOnStop.add(c);
    }

    /**
     * Shares the stand-in's port with an area's own server: a connection whose first byte is
     * firstByte goes to that server's loopback port, any other to the HTTP server (the app's custom
     * host names one port, which is also its chat port).
     */
    public synchronized void sharePort(char firstByte, int port) {
        sharedPorts.put((int) firstByte, port);
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            final Socket client;
            try {
                client = front.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    relay(client);
                }
            });
        }
    }

    /** Pipes a connection to the server its first byte chooses, both ways, until either side ends. */
    private void relay(final Socket client) {
        try {
            final InputStream in = client.getInputStream();
            int first = in.read();
            if (first < 0) {
                client.close();
                return;
            }
            Integer shared;
            synchronized (this) {
                shared = sharedPorts.get(first);
            }
            final Socket target = new Socket(InetAddress.getLoopbackAddress(),
                    shared != null ? shared : http.getAddress().getPort());
            target.getOutputStream().write(first);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(in, target);
                }
            });
            pipe(target.getInputStream(), client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // gone
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) > 0;) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                to.close();
            } catch (IOException ignored) {
                // gone
            }
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    /** "127.0.0.1:port", as the custom host is saved (the app puts "http://" before it). */
    public String host() {
        return front.getInetAddress().getHostAddress() + ":" + port();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public Store store() {
        return store;
    }

    /** Registers a path; a path registered twice is a mistake of the areas and fails the start. */
    public synchronized void on(String path, Handler handler) {
        if (handlers.containsKey(path)) {
            throw new IllegalStateException("path registered twice: " + path);
        }
        handlers.put(path, handler);
    }

    /** Registers a path for signed-in users (see {@link SignedIn}). */
    public void onSignedIn(String path, final UserHandler handler) {
        on(path, new SignedIn() {
            @Override
            protected JSONObject handle(Request request, JSONObject user) throws Exception {
                return handler.handle(request, user);
            }
        });
    }

    /** A handler's reply meaning "answer with the image stored for the path" (or the placeholder). */
    public static final JSONObject IMAGE = new JSONObject();

    public static JSONObject ok() {
        return ok(new JSONObject());
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** ret 0 with the fields both at the top level and as "data" (the account replies are read either way). */
    public static JSONObject okFlat(JSONObject fields) {
        JSONObject reply = ok(fields);
        try {
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext();) {
                String key = it.next();
                reply.put(key, fields.get(key));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    public static JSONObject error(int ret, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", ret);
            reply.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            decodeForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                decodeForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler;
            synchronized (this) {
                handler = handlers.get(path);
            }
            if (handler == null) {
                byte[] image = store.image(path);
                if (image != null) {
                    send(exchange, "image/png", image);
                    return;
                }
            }
            JSONObject reply;
            if (handler == null) {
                exchange.sendResponseHeaders(RET_UNKNOWN_PATH, -1);
                return;
            } else {
                try {
                    reply = handler.handle(new Request(exchange.getRequestMethod(), path, params, files, store));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = error(RET_SERVER_ERROR, String.valueOf(e));
                }
            }
            if (reply == IMAGE) {
                send(exchange, "image/png", store.image(path + ".png"));
                return;
            }
            send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to params, parts with a filename to files (keyed by the part's name). */
    private static void decodeMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headValue(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headValue(head, "filename") != null) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headValue(String head, String key) {
        String marker = " " + key + "=\"";
        int at = head.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = head.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return head.substring(start, head.indexOf('"', start));
    }

    /** Finds the Area classes of this package on the class path (folders or jars) and registers them. */
    private void registerAreas() throws IOException {
        TreeSet<String> names = new TreeSet<String>();
        ClassLoader loader = StubServer.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("stubserver");
        while (roots.hasMoreElements()) {
            listClasses(roots.nextElement(), names);
        }
        for (String name : names) {
            try {
                Class<?> c = Class.forName("stubserver." + name, true, loader);
                if (Area.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    ((Area) c.getDeclaredConstructor().newInstance()).register(this);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register area " + name, e);
            }
        }
    }

    private static void listClasses(URL root, TreeSet<String> names) throws IOException {
        if ("file".equals(root.getProtocol())) {
            String[] list = new File(URLDecoder.decode(root.getPath(), "UTF-8")).list();
            for (String file : list == null ? new String[0] : list) {
                if (file.endsWith(".class") && file.indexOf('$') < 0) {
                    names.add(file.substring(0, file.length() - 6));
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                String entry = e.nextElement().getName();
                if (entry.startsWith("stubserver/") && entry.endsWith(".class")
                        && entry.indexOf('/', 11) < 0 && entry.indexOf('$') < 0) {
                    names.add(entry.substring(11, entry.length() - 6));
                }
            }
        }
    }

    /** Runs the server until the process ends: {@code java stubserver.StubServer [port]}. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.host());
        Thread.currentThread().join();
    }
}
