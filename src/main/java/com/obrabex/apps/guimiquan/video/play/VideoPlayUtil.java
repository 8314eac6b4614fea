/*
 * Decides what a player should open for a video link and supplies the string parsing for a local
 * HTTP proxy. getUrl prefers a completed cached file, then a loopback proxy URL that embeds the
 * remote link after "/video?". The other helpers read a request header block, pull the link, host,
 * port and start offset back out, rewrite it for the remote server and read a response's status
 * and length.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.video.play.cache.ICachedFile;
import com.obrabex.apps.guimiquan.video.play.cache.VideoCache;
import com.obrabex.apps.guimiquan.video.play.proxy.VideoHttpProxy;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayUtil {
    
    public interface Callback {
        /**
         * 获得播放视频地址回调，
         * 
         * @param url 为空时表示没有可播放的地址
         */
        void onUrlFound(long timestamp, String url);
    }
    
    /**
     * @brief 得到视频播放地址
     * 
     * 通过回调返回：本地缓存文件路径、代理地址，或代理未就绪时的原地址
     */
    public static void getUrl(Context ctxt, final long timestamp, final String url, final Callback callback) {
        // Without a callback there is nowhere to report, so nothing is done.
        if (null == callback) return;
        
        // A null or blank link is handed back as is, which tells the caller there is nothing to
        // play.
        if (null == url || url.trim().equals("")) {
            callback.onUrlFound(timestamp, url);
            return;
        }
        
        final VideoHttpProxy videoHttpProxy = VideoHttpProxy.getInstance();
        
        // While the proxy is not ready, init is called and this call reports the original link, so
        // playback goes straight to the remote server; later calls can take the proxy path.
        if (!videoHttpProxy.isInitSuccess()) {
            videoHttpProxy.init(ctxt);
            callback.onUrlFound(timestamp, url);
        } else {
            final String urlProxy = getProxyUrl(ctxt, url);
                    
            VideoCache videoCache = VideoCache.getInstance(ctxt);
            // The answer arrives through the callback: a completed cached copy wins with its
            // absolute path, otherwise the proxy URL built above is reported.
            videoCache.getCompletedFileAsync(
                    url,
                    new VideoCache.Callback() {
                        @Override
                        public void onFailed() {
                            callback.onUrlFound(timestamp, urlProxy);
                        }
                        
                        @Override
                        public void onDone(ICachedFile cachedFile) {
                            callback.onUrlFound(timestamp, cachedFile.getFile().getAbsolutePath());
                        }
                    });
        }
    }
    
    public static String getProxyUrl(Context ctxt, String url) {
        String urlProxyed = new String(url);
        urlProxyed = "http://127.0.0.1:" + VideoHttpProxy.getInstance().getPort() + "/video?"
                + urlProxyed;
        return urlProxyed;
    }
    
    public static String getRemoteUrl(String request) {
        String returnUrl = "";

        if (null != request && !request.trim().equals("")) {
            int prefixIndex = request.indexOf("GET /video?");
            int startIndex = prefixIndex + "GET /video?".length();
            int endIndex = request.indexOf(" HTTP/");
            if (-1 != prefixIndex && -1 != endIndex && endIndex > startIndex) {
                returnUrl = request.substring(startIndex, endIndex);
            }
        }

        return returnUrl;
    }

    public static String readRequest(InputStream inputStream) throws IOException {
        StringBuffer returnRequest = new StringBuffer();
        if (null != inputStream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            while (true) {
                line = reader.readLine();
                // Stops at the blank line ending the header block or at end of stream, where
                // readLine returns null.
                if (TextUtils.isEmpty(line)) {
                    break;
                } else {
                    returnRequest.append(line).append("\r\n");
                }
            }
            // Lines are rejoined with CRLF and the closing blank line is restored, so later
            // searches for CRLF after a header find it.
            returnRequest.append("\r\n");
        }

        return returnRequest.toString();
    }
    
    /**
     * @param request
     * @return "127.0.0.1" or "127.0.0.1:80" etc
     */
    public static String getRequestHostWithPort(String request) {
        String returnUrl = "";

        if (null != request && !request.trim().equals("")) {
            int hostIndex = request.indexOf("Host: ");
            int startIndex = hostIndex + "Host: ".length();
            int endIndex = request.indexOf("\r\n", startIndex);
            if (-1 != hostIndex && -1 != endIndex && endIndex > startIndex) {
                returnUrl = request.substring(startIndex, endIndex);
            }
        }

        return returnUrl;
    }
    
    /**
     * @param request
     * @return "127.0.0.1" etc
     */
    public static String getRequestHost(String request) {
        String returnUrl = getRequestHostWithPort(request);
        if (returnUrl.contains(":")) {
            returnUrl = returnUrl.substring(0, returnUrl.lastIndexOf(":"));
        }
        return returnUrl;
    }
    
    /**
     * @param request
     * @return "80" or "8080" etc
     */
    public static String getRequestPort(String request) {
        String returnUrl = getRequestHostWithPort(request);
        if (returnUrl.contains(":")) {
            returnUrl = returnUrl.substring(returnUrl.lastIndexOf(":") + 1, returnUrl.length());
        } else {
            // no port given, default port 80
            returnUrl = "80";
        }
        return returnUrl;
    }
    
    private static final Pattern RANGE_HEADER_PATTERN = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    
    public static long getRequestRange(String request) {
        long returnUrl = -1;
        if (null != request && !request.trim().equals("")) {

            Matcher matcher = RANGE_HEADER_PATTERN.matcher(request);
            // Returns -1 without a Range header; "Range: bytes=1000-" gives the start offset 1000,
            // and any end offset is ignored.
            if (matcher.find()) {
                String rangeValue = matcher.group(1);
                returnUrl = Long.parseLong(rangeValue);
            }
        }
        return returnUrl;
    }
    
    public static String getRemoteRequest(String request) {
        String returnRequest;
        if (null != request && !request.trim().equals("")) {
            String hostWithPort = getRequestHostWithPort(request);

            if (TextUtils.isEmpty(hostWithPort)) {
                return "";
            }

            String remoteUrl = getRemoteUrl(request);
            if (TextUtils.isEmpty(remoteUrl)) {
                return "";
            }

            int hostIndex = "http://".length();
            int slashIndex = remoteUrl.indexOf("/", hostIndex);
            if (-1 == slashIndex) {
                return "";
            }

            // The request line then becomes GET /v.mp4 HTTP/1.1, and every occurrence of the proxy
            // host text, the Host header included, becomes a.com:8080.
            String remoteDir = remoteUrl.substring(slashIndex);
            String remoteHostWithPort = remoteUrl.substring(hostIndex, slashIndex);

            // change get
            returnRequest = request.replace("GET /video?" + remoteUrl, "GET " + remoteDir);

            // change host
            returnRequest = returnRequest.replace(hostWithPort, remoteHostWithPort);

            SwitchLogger.d("Video", "remote Request:\n" + returnRequest);
        } else {
            returnRequest = request;
        }

        return returnRequest;
    }
    
    public static int getResponseContentLength(String response) {
        int returnRsp = 0;
        // Returns 0 unless the status line shows success and a header spelled exactly
        // "Content-Length: " is found; Content-Length: 5120 gives 5120.
        if (null != response 
                && !response.trim().equals("")
                && isResponseOfSuccess(response)) {
            
            String prefixContentLength = "Content-Length: ";
            int startIndex = response.indexOf(prefixContentLength);
            if (-1 != startIndex) {
                startIndex +=  prefixContentLength.length();
                int endIndex = response.indexOf("\r\n", startIndex);
                if (-1 != endIndex) {
                    String length = response.substring(startIndex, endIndex);
                    returnRsp = Integer.parseInt(length);
                }
            }
        }
        
        return returnRsp;
    }

    public static boolean isResponseOfSuccess(String response) {
        boolean isResponseOfSuccess = false;
        if (null != response && !response.trim().equals("")) {
            int firstLineEndIndex = response.indexOf("\r\n");
            if (-1 != firstLineEndIndex) {
                // Success means the status line contains 200 anywhere, e.g. HTTP/1.1 200 OK, so a
                // 206 partial response counts as unsuccessful.
                if (response.substring(0, firstLineEndIndex).contains("200")) {
                    isResponseOfSuccess = true;
                }
            }
        }
        return isResponseOfSuccess; 
    }
    
}
