/*
 * Builds Apache HttpClient instances and async request objects. createClient sets fixed timeouts
 * and HTTP/1.1, registers http with a proxy socket factory and https with the standard SSL
 * factory, then picks the custom ConnectionManager pool or a ThreadSafeClientConnManager from the
 * config. toUrl and createAsyncRequest turn strings into URLs or requests, rethrowing
 * MalformedURLException unchecked through th.
 */
package ralraro.http;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.http.base.QZoneHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import ralraro.proxy.ProxySocketFactory;

public class HttpClientFactory {

    /**
     * Used when callers pass null; its -1 limits are never applied, because only positive values
     * reach the connection manager.
     */
    private static final HttpClientConfig defaultConfig = new HttpClientConfig();

    public static final class HttpClientConfig {
        /**
         * use custom pool instead of ThreadSafeClientConnManager
         */
        public boolean customPool = false;

        /**
         * custom pool timeout
         */
        public long timeout = -1;

        /**
         * custom pool time unit
         */
        public TimeUnit timeUnit = TimeUnit.SECONDS;

        /**
         * max connections per route allowed by connection manager
         */
        public int maxPerRoute = -1;

        /**
         * max total connections allowed by connection manager
         */
        public int maxTotal = -1;
    }

    public static HttpClient createClient() {
        return createClient(null);
    }

    public static HttpClient createClient(HttpClientConfig config) {
        if (config == null) {
            config = defaultConfig;
        }

        BasicHttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Connect timeout 20 000 ms, read timeout 45 000 ms, socket buffer 8192 bytes, with
        // Nagle's algorithm disabled.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSoTimeout(params, 45 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry registry = new SchemeRegistry();
        // A failure here is only logged, so the client is still built with whichever schemes were
        // registered before the throw.
        try {
            registry.register(new Scheme("http", createSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        catch (Throwable t) {
            Log.e("download", "", t);
        }

        ClientConnectionManager ccm = null;
        // The config's pool fields take effect only on this branch; the
        // ThreadSafeClientConnManager path uses just params and registry.
        if (config.customPool) {
            ConnectionManager connectionManager = new ConnectionManager(registry, config.timeout, config.timeUnit);
            ccm = connectionManager;

            if (config.maxTotal > 0) {
                connectionManager.setMaxTotal(config.maxTotal);
            }

            if (config.maxPerRoute > 0) {
                connectionManager.setDefaultMaxPerRoute(config.maxPerRoute);
            }
        }
        else {
            ccm = new ThreadSafeClientConnManager(params, registry);
        }

        DefaultHttpClient client = new QZoneHttpClient(ccm, params);
        // The planner reads schemes from the chosen manager, so it resolves the same http and
        // https entries registered above.
        client.setRoutePlanner(new DefaultHttpRoutePlanner(ccm.getSchemeRegistry()));

        return client;

    }

    public static SocketFactory createSocketFactory() {
        return new ProxySocketFactory(WnsClientFactory.getThirdPartyWnsService());
    }

    public static URL toUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        URL location = null;

        // Only https strings use the default URL handler; anything else, plain http included, is
        // parsed with CachedStreamHandler. Null or empty input returns null.
        if (url.startsWith("https://")) {
            try {
                location = new URL(url);
            }
            catch (MalformedURLException mex) {
                throw th(mex);
            }
        }
        else {
            try {
                location = new URL(null, url, CachedStreamHandler.getInstance());
            }
            catch (MalformedURLException mex) {
                throw th(mex);
            }
        }

        return location;
    }

    public static WnsAsyncHttpRequest createAsyncRequest(int ip_family, String url) {

        WnsAsyncHttpRequest request = null;

        if (TextUtils.isEmpty(url)) {
            throw th(new MalformedURLException("url is empty."));
        }
        else if (!url.startsWith("http://")) {
            throw th(new MalformedURLException("not support the https protocol."));
        }
        else {
            request = new UrlAsyncHttpRequest(ip_family, url);
        }

        return request;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException th(Throwable t) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw th(...).
        throw (T) t;
    }
}
