/*
 * Makes HttpURLConnection carry its request over WNS instead of a socket. Writes to
 * getOutputStream stay in memory, and nothing is sent until getInputStream or getResponseCode
 * calls exchange. exchange builds the raw request, sends it once, and parses the status line and
 * headers of the answer. The answer is cached, so later calls reuse it, and header lookups made
 * before the exchange find nothing.
 */
package ralraro.http;

import com.tencent.wns.client.inte.WnsClientFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP URL connection whose request goes through WNS: the request is written out as raw HTTP
 * bytes, sent as one WNS request, and the raw HTTP answer is read back (status, headers, body).
 */
public class BaseUrlConnection extends HttpURLConnection {

    private ByteArrayOutputStream body;
    private byte[] response;
    private int headerLength;
    private Map<String, List<String>> responseHeaders;

    public BaseUrlConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() {
        // Only sets the flag; no connection is opened, and the traffic goes out during exchange.
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        // The whole body is held in memory until the exchange, and repeated calls return the same
        // buffer.
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    /** The WNS command the HTTP request travels under. */
    public String getCmd() {
        return WnsHttpTransfer.COMMAND;
    }

    /** The request as raw HTTP/1.1 bytes: request line, Host, the request properties, length, body. */
    public byte[] createRequestBuffer() {
        byte[] content = body == null ? new byte[0] : body.toByteArray();
        StringBuilder head = new StringBuilder();
        // An empty file part becomes "/"; the query is part of getFile, so a URL whose file is
        // /a?b gives the request line "GET /a?b HTTP/1.1".
        String path = url.getFile().length() == 0 ? "/" : url.getFile();
        head.append(getRequestMethod()).append(' ').append(path).append(" HTTP/1.1\r\n");
        // getPort is -1 when the URL names no port, so the Host line then carries the host alone.
        head.append("Host: ").append(url.getHost()).append(url.getPort() > 0 ? ":" + url.getPort() : "").append("\r\n");
        for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
            for (String v : e.getValue()) {
                head.append(e.getKey()).append(": ").append(v).append("\r\n");
            }
        }
        // A POST always gets a length header, even "Content-Length: 0".
        if (content.length > 0 || "POST".equals(getRequestMethod())) {
            head.append("Content-Length: ").append(content.length).append("\r\n");
        }
        head.append("\r\n");
        byte[] h = head.toString().getBytes();
        byte[] out = new byte[h.length + content.length];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(content, 0, out, h.length, content.length);
        return out;
    }

    /** Where the body of a raw HTTP answer starts (after the blank line), 0 when there is none. */
    public int getHeaderLength(byte[] buffer) {
        // Example: for "HTTP/1.1 200 OK\r\n\r\nhi" the blank line starts at index 15, so 19 is
        // returned and the body is "hi"; with no blank line the whole buffer counts as body.
        for (int i = 0; i + 3 < buffer.length; i++) {
            if (buffer[i] == '\r' && buffer[i + 1] == '\n' && buffer[i + 2] == '\r' && buffer[i + 3] == '\n') {
                return i + 4;
            }
        }
        return 0;
    }

    private synchronized void exchange() throws IOException {
        // The answer is fetched once, and every later call reuses it.
        if (response != null) {
            return;
        }
        // HttpURLConnection refuses setRequestMethod and getRequestProperties once connected, so
        // the flag is dropped while the request is built and raised again afterwards.
        connected = false;
        // A GET that has a body is sent as POST.
        if (getRequestMethod().equals("GET") && body != null && body.size() > 0) {
            setRequestMethod("POST");
        }
        byte[] request = createRequestBuffer();
        connected = true;
        response = WnsHttpTransfer.exchange(WnsClientFactory.getThirdPartyWnsService(), request, getReadTimeout());
        headerLength = getHeaderLength(response);
        // Keys match without regard to case, so "content-type" finds "Content-Type".
        responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        // The header block is decoded with the platform charset; e.g. "HTTP/1.1 404 Not Found"
        // splits into code 404 and message "Not Found".
        String[] lines = new String(response, 0, headerLength).split("\r\n");
        if (lines.length > 0 && lines[0].startsWith("HTTP/")) {
            String[] status = lines[0].split(" ", 3);
            responseCode = Integer.parseInt(status[1]);
            responseMessage = status.length > 2 ? status[2] : "";
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String k = lines[i].substring(0, colon).trim();
                List<String> values = responseHeaders.get(k);
                // A repeated header collects every value in arrival order.
                if (values == null) {
                    values = new ArrayList<String>();
                    responseHeaders.put(k, values);
                }
                values.add(lines[i].substring(colon + 1).trim());
            }
        }
    }

    @Override
    public synchronized InputStream getInputStream() throws IOException {
        exchange();
        // The stream covers only the bytes after the header block.
        return new ByteArrayInputStream(response, headerLength, response.length - headerLength);
    }

    @Override
    public int getResponseCode() throws IOException {
        exchange();
        return responseCode;
    }

    @Override
    public String getHeaderField(String key) {
        if (responseHeaders == null || key == null) {
            return null;
        }
        List<String> values = responseHeaders.get(key);
        // When a header repeats, the last value wins.
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        // The copy keeps the sorted key order but no longer matches keys without regard to case;
        // before the exchange the map is empty.
        return responseHeaders == null ? Collections.<String, List<String>>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, List<String>>(responseHeaders));
    }
}
