/*
 * Downloads one fixed picture to learn whether the network delivers it untouched, and reports
 * failed probes. detectWifiAuth calls fetchPicStatus up to a given count. Each download checks for
 * a host change, the HTTP status and whether the body decodes as a bitmap. On decode failure it
 * compares the sniffed and declared mime types. It also keeps code-to-name tables, a shared
 * sequence counter and a one-shot permit flag.
 */
package ralraro.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import ralraro.log.WnsLogger;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiAuthDetector {
    /**
     * Every probe fetches this one picture, and its host is compared with the connection's final
     * host to spot redirects.
     */
    private static final String NET_DETECT_URL = "http://imgcache.example/zljk/one.png";
    private static final String NET_TAG = "SessionConst";
    /**
     * Shared across calls. Each report pre-increments it, so the first report carries times=1.
     */
    private static volatile int reportCount = 0;
    //是否允许探测
    private static volatile boolean detectAllowed = true;
    private static AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Code-to-name tables filled in the static block below. get returns null for any code not put
     * there, e.g. network type 3.
     */
    private static SparseArray networkTypeNames = new SparseArray();

    private static SparseArray sourceNames = new SparseArray();

    private static SparseArray errorNames = new SparseArray();

    static {
        networkTypeNames.put(0, "none");
        networkTypeNames.put(1, "tcp");
        networkTypeNames.put(2, "http");

        sourceNames.put(1, "opt");
        sourceNames.put(2, "redirect");
        sourceNames.put(3, "recently");
        sourceNames.put(4, "dns");
        sourceNames.put(5, "bak");
        sourceNames.put(6, "cdn");
        sourceNames.put(7, "test");

        errorNames.put(1, "conn fail");
        errorNames.put(2, "handsharke other error");
        errorNames.put(3, "handsharke pack error");
    }

    /**
     * Returns the current value and then advances it, so the first call gives 1 and the next gives
     * 2, even across threads.
     */
    public static int nextSequence() {
        return sequence.getAndIncrement();
    }

    public static String getTypeName(int networkType) {
        return (String) networkTypeNames.get(networkType);
    }

    public static String getSourceName(int sourceType) {
        return (String) sourceNames.get(sourceType);
    }

    public static String getErrorName(int errorType) {
        return (String) errorNames.get(errorType);
    }

    // 0: picture downloaded, 1: download failed, 2: redirected to another host
    public static int probePicDownload() throws IOException {
        // Creating the URL and opening the connection happen outside the try, so failures there
        // leave as IOException instead of becoming result 1.
        URL url = new URL(NET_DETECT_URL);
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty(
                    "User-Agent", "MSIE");
            connection.setDoInput(true);
            connection.connect();
            // Reading the headers makes the request complete, so getURL then shows where
            // HttpURLConnection ended after any redirect it followed. Only hosts are compared, so
            // a redirect within the same host passes.
            connection.getHeaderFields();
            if (!url.getHost().equals(
                    connection.getURL().getHost())) {
                WnsLogger
                        .warn("SessionConst",
                                "redirect url = "
                                        + connection.getURL());
                return 2;
            }
            int responseCode = connection.getResponseCode();
            WnsLogger
                    .warn("SessionConst",
                            "The canDownloadPic response is: " + responseCode);
            // Any status other than 200 counts as a failed download.
            if (responseCode != 200) {
                return 1;
            }
            stream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(stream);
            return bitmap != null ? 0 : 1;
        } catch (Throwable e) {
            return 1;
        } finally {
            // The bitmap is recycled because only whether it decoded matters.
            if (bitmap != null)
                bitmap.recycle();
            if (stream != null)
                stream.close();
            // Disconnect errors are swallowed so they cannot replace the result.
            try {
                connection.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * fetchPicStatus returns 575 only when the sniffed type and the Content-Type header are each
     * exactly one of these strings. A header with parameters, e.g. "image/png; charset=x", does
     * not match.
     */
    private static final Set pngMimeTypes = new HashSet();

    static {
        pngMimeTypes.add("image/png");
        pngMimeTypes.add("application/x-png");
    }

    public static void setDetectAllowed(boolean allow) {
        detectAllowed = allow;
    }

    /**
     * Returns true once and clears the flag, so later calls get false until setDetectAllowed(true)
     * is called.
     */
    public static boolean acquireDetectPermit() {
        if (detectAllowed) {
            detectAllowed = false;
            return true;
        } else {
            return false;
        }
    }

    public static boolean detectWifiAuth(int times, String sessionNo, String ssid, String bssid) {
        // status keeps the last attempt's result. It stays 0 if the first attempt throws, so no
        // report is sent in that case.
        int status = 0;
        long l = System.currentTimeMillis();
        boolean needAuth = false;

        try {
            int i = times;
            // Stops at the first result other than 574, so needAuth is set only when every attempt
            // returned 574. With times=2, 574 then 0 exits at i=1 and needAuth stays false. 574
            // twice leaves i=0 and sets needAuth. With times of 0 or less, the loop never runs and
            // needAuth is true.
            for (; i > 0; --i) {
                status = fetchPicStatus();
                WnsLogger.info(NET_TAG, "needWifiAuth times=" + (i - 1) + ", download result=" + status);
                if (status != 574) {
                    break;
                }
            }
            // every attempt was redirected or got no picture
            if (i <= 0) {
                needAuth = true;
            }
        } catch (IOException e) {
            WnsLogger.info(NET_TAG, "download pic fail", e);
        }

        // Any non-zero last status is reported, e.g. a single 573 or 575, not only the all-574
        // case. The time cost covers every attempt.
        if (status != 0) {
            l = System.currentTimeMillis() - l;
            String detailStr = "";
            detailStr = detailStr + "|ssid=" + ssid;
            detailStr = detailStr + "|bssid=" + bssid;
            detailStr = detailStr + "|times=" + ++reportCount;
            detailStr = detailStr + "|timecost=" + l;

            WnsLogger.info(NET_TAG, "wifi auth detect report detail=" + detailStr);

            // The event carries a fixed name, the session number, the last status and the detail
            // string under the report's numeric keys.
            ReportEvent event = ReportManager.getInstance().createEvent();
            event.put(10, "wns.wifi.auth");
            event.put(9, sessionNo);
            event.put(11, status);
            event.put(17, detailStr);
            ReportManager.getInstance().report(event);
        }
        return needAuth;
    }

    // 0: picture decoded, 573: request failed, 574: redirected or no picture, 575: png that could not be decoded
    public static int fetchPicStatus() throws IOException {
        // Sends the same request as probePicDownload but with finer result codes. The mime check
        // runs only after the bitmap fails to decode.
        URL url = new URL(NET_DETECT_URL);
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty(
                    "User-Agent", "MSIE");
            connection.setDoInput(true);
            connection.connect();
            connection.getHeaderFields();
            if (!url.getHost().equals(
                    connection.getURL().getHost())) {
                WnsLogger
                        .warn("SessionConst",
                                "redirect url = "
                                        + connection.getURL());
                return 574;
            }
            int responseCode = connection.getResponseCode();
            WnsLogger
                    .warn("SessionConst",
                            "The canDownloadPic response is: " + responseCode);
            if (responseCode != 200) {
                return 573;
            }
            stream = connection.getInputStream();
            // The stream is wrapped when needed so guessMimeType can mark and reset. Sniffing then
            // leaves the decoder reading from the first byte.
            if (!stream.markSupported())
                stream = new BufferedInputStream(stream);
            String mimeType = guessMimeType(stream);

            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
                return 0;
            }

            String contentType = connection.getContentType();
            WnsLogger
                    .info("SessionConst", "guessMimeType=" + mimeType
                            + ",content-type=" + contentType);
            // If decoding fails, an empty sniffed type or a missing Content-Type gives 574. PNG on
            // both sides gives 575. Anything else gives 574, e.g. sniffed text/html with a
            // text/html header.
            if ((TextUtils.isEmpty(mimeType)) || (TextUtils.isEmpty(contentType))) {
                return 574;
            }
            if ((pngMimeTypes.contains(mimeType))
                    && (pngMimeTypes.contains(contentType)))
                return 575;
            return 574;
        } catch (IOException e) {
            WnsLogger.info("SessionConst", "", e);
            return 573;
        } catch (Throwable e) {
            WnsLogger.info("SessionConst", "", e);
            return 573;
        } finally {
            if (bitmap != null)
                bitmap.recycle();
            if (stream != null)
                stream.close();
            connection.disconnect();
        }
    }

    /**
     * Reads 11 leading bytes and resets, so the caller's stream is back at its start. Returns null
     * if mark is not supported or no signature matches. Reads past the end give -1, which matches
     * no signature byte.
     */
    public static String guessMimeType(InputStream input) throws IOException {
        if (!input.markSupported()) {
            return null;
        }
        // A mark limit of 12 covers the 11 reads below, so reset returns to the first byte.
        input.mark(12);
        int magic1 = input.read();
        int magic2 = input.read();
        int magic3 = input.read();
        int magic4 = input.read();
        int magic5 = input.read();
        int magic6 = input.read();
        int magic7 = input.read();
        int magic8 = input.read();
        int magic9 = input.read();
        int magic10 = input.read();
        int magic11 = input.read();

        input.reset();

        // Signatures are tried in order and the first match wins. Each compares leading bytes with
        // fixed values for the type it returns.
        if ((magic1 == 202) && (magic2 == 254) && (magic3 == 186)
                && (magic4 == 190)) {
            return "application/java-vm";
        }

        if ((magic1 == 172) && (magic2 == 237)) {
            return "application/x-java-serialized-object";
        }

        // The markup checks share one first byte. A stream with that byte that fits neither branch
        // falls through to checks that all need a different first byte, so it ends as null.
        if (magic1 == 60) {
            if ((magic2 == 33)
                    || ((magic2 == 104)
                    && (((magic3 == 116) && (magic4 == 109) && (magic5 == 108))
                    || ((magic3 == 101) && (magic4 == 97) && (magic5 == 100))))
                    || ((magic2 == 98) && (magic3 == 111)
                    && (magic4 == 100) && (magic5 == 121))
                    || ((magic2 == 72)
                    && (((magic3 == 84) && (magic4 == 77) && (magic5 == 76)) || ((magic3 == 69)
                    && (magic4 == 65) && (magic5 == 68))))
                    || ((magic2 == 66) && (magic3 == 79)
                    && (magic4 == 68) && (magic5 == 89))) {
                return "text/html";
            }

            if ((magic2 == 63) && (magic3 == 120) && (magic4 == 109)
                    && (magic5 == 108) && (magic6 == 32)) {
                return "application/xml";
            }
        }

        if ((magic1 == 254) && (magic2 == 255) && (magic3 == 0)
                && (magic4 == 60) && (magic5 == 0) && (magic6 == 63)
                && (magic7 == 0) && (magic8 == 120)) {
            return "application/xml";
        }

        if ((magic1 == 255) && (magic2 == 254) && (magic3 == 60)
                && (magic4 == 0) && (magic5 == 63) && (magic6 == 0)
                && (magic7 == 120) && (magic8 == 0)) {
            return "application/xml";
        }

        if ((magic1 == 71) && (magic2 == 73) && (magic3 == 70)
                && (magic4 == 56)) {
            return "image/gif";
        }

        if ((magic1 == 35) && (magic2 == 100) && (magic3 == 101)
                && (magic4 == 102)) {
            return "image/x-bitmap";
        }

        if ((magic1 == 33) && (magic2 == 32) && (magic3 == 88)
                && (magic4 == 80) && (magic5 == 77) && (magic6 == 50)) {
            return "image/x-pixmap";
        }

        if ((magic1 == 137) && (magic2 == 80) && (magic3 == 78)
                && (magic4 == 71) && (magic5 == 13) && (magic6 == 10)
                && (magic7 == 26) && (magic8 == 10)) {
            return "image/png";
        }

        // Three variants share a three-byte prefix. The second also needs bytes 7 to 11 to match.
        // The third returns "image/jpg".
        if ((magic1 == 255) && (magic2 == 216) && (magic3 == 255)) {
            if (magic4 == 224) {
                return "image/jpeg";
            }

            if ((magic4 == 225) && (magic7 == 69) && (magic8 == 120)
                    && (magic9 == 105) && (magic10 == 102)
                    && (magic11 == 0)) {
                return "image/jpeg";
            }

            if (magic4 == 238) {
                return "image/jpg";
            }
        }
        return null;
    }
}
