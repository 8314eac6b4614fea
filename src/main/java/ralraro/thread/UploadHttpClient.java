/*
 * Makes one blocking HTTP request through HttpURLConnection and returns the status and the whole
 * body, or null on any exception. Passing a ProxyConfig routes the request through the system HTTP
 * proxy when one is set; otherwise it connects directly. isSuccess accepts only status 200.
 */
package ralraro.thread;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * A plain blocking HTTP call for uploads, directly or through the system's HTTP proxy.
 */
public final class UploadHttpClient {

    /** How uploads reach the server. */
    public enum ProxyMode {
        NeverTry, Direct, ViaProxy
    }

    /** The system HTTP proxy (from the proxy properties). */
    public static final class ProxyConfig {

        /**
         * A shared instance; only whether request gets a non-null ProxyConfig matters, since the
         * host and port are read statically.
         */
        public static final ProxyConfig ProxyConfig = new ProxyConfig();

        private ProxyConfig() {
        }

        public static String getProxyHost() {
            // Null when no proxy host is set, which makes request connect directly.
            return System.getProperty("http.proxyHost");
        }

        public static int getProxyPort() {
            try {
                // Falls back to 80 when the property is missing or not a number.
                return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            } catch (NumberFormatException e) {
                return 80;
            }
        }
    }

    public static final class HttpResponse {
        public final int code;
        public final byte[] body;

        HttpResponse(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    private UploadHttpClient() {
    }

    /** One request; null when it could not be made. The token goes in the Cookie header. */
    public static HttpResponse request(String url, String method, byte[] data, boolean gzip, ProxyConfig proxy,
            int connectTimeout, int readTimeout, String token) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            // The proxy is used only when a ProxyConfig is passed and the proxy host property is
            // set at call time.
            if (proxy != null && ProxyConfig.getProxyHost() != null) {
                java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(ProxyConfig.getProxyHost(), ProxyConfig.getProxyPort()));
                c = (HttpURLConnection) u.openConnection(p);
            } else {
                c = (HttpURLConnection) u.openConnection();
            }
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
            c.setRequestMethod(method);
            // Only the request header is set; the body is returned as it was received.
            if (gzip) {
                c.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (token != null) {
                c.setRequestProperty("Cookie", token);
            }
            if (data != null) {
                // Output is enabled and the body written only when data is given.
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = c.getResponseCode();
            // Statuses of 400 and above are read from the error stream; if that stream is null,
            // the body is empty.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, body.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    public static boolean isSuccess(HttpResponse rsp) {
        return rsp != null && rsp.code == 200;
    }
}
