// Stand-in for the WNS access server: a LoopbackWnsServer on its own loopback port that hands each
// request's business data (a raw HTTP request, command "wns.http") to this backend stand-in and sends
// its raw answer back. The app reaches it only through its setting gmq.wns.server (see ServerCfg).
package stubserver;

import com.tencent.wns.standin.LoopbackWnsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Store value "wns.server" is the access server's "host:port"; "wns.authId" and "wns.publicKey" are
 * the app's registration it checks (defaults: the system properties gmq.wns.authId and
 * gmq.wns.publicKey, the app's own settings; none registered, it refuses every app). Each request
 * it hands on is kept as a row of table "wns_requests" (command, path).
 */
public class WnsArea implements StubServer.Area {

    @Override
    public void register(final StubServer server) {
        final Store store = server.store();
        store.put("wns.authId", Integer.getInteger("gmq.wns.authId", 0));
        store.put("wns.publicKey", System.getProperty("gmq.wns.publicKey", ""));
        LoopbackWnsServer wns;
        try {
            wns = new LoopbackWnsServer(new LoopbackWnsServer.Handler() {
                @Override
                public byte[] handle(String command, byte[] busiData) throws Exception {
                    if (!"wns.http".equals(command)) {
                        throw new IllegalArgumentException("unknown command " + command);
                    }
                    String request = new String(busiData, StandardCharsets.ISO_8859_1);
                    String line = request.substring(0, request.indexOf("\r\n"));
                    store.insert("wns_requests", new JSONObject().put("command", command)
                            .put("path", line.split(" ")[1]));
                    return forward(server.port(), busiData, line.length() + 2);
                }

                @Override
                public boolean knows(int appId, String appKey) {
                    Object authId = store.value("wns.authId");
                    return authId instanceof Integer && (Integer) authId > 0 && (Integer) authId == appId
                            && (appKey.isEmpty() || appKey.equals(store.value("wns.publicKey")));
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.closeOnStop(wns);
        store.put("wns.server", wns.getHost() + ":" + wns.getPort());
    }

    /** Sends the raw request to this stand-in's HTTP port, one connection a request, and reads the whole answer. */
    private static byte[] forward(int port, byte[] request, int headStart) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        try {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(request, 0, headStart);
            out.write("Connection: close\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(request, headStart, request.length - headStart);
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                answer.write(buf, 0, n);
            }
            return answer.toByteArray();
        } finally {
            socket.close();
        }
    }
}
