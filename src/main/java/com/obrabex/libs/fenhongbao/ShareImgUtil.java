/*
 * Downloads an image over HTTP or HTTPS on a new background thread and passes the result back
 * through a Handler to the thread that asked for it. Each entry point creates one handler and
 * starts a thread that calls getImgFromNet and then shrinks the bytes with BitmapUtils to a 32 KB
 * limit. The worker stores the bytes in the handler's volatile fields and posts message 0 for
 * success or 1 for failure, and handleMessage passes them on to the callback. The handlers use the
 * no-argument Handler constructor, so callers need a thread with a Looper, and callbacks run on
 * that thread.
 */
package com.obrabex.libs.fenhongbao;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obrabex.libs.common.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

class ShareImgUtil {

    /**
     * Result contract for the single-image path: onSucc receives only the shrunk bytes, not the
     * original download.
     */
    interface Callback {
        void onSucc(byte[] imgData);
        void onError();
    }

    /**
     * Weibo variant: onSucc receives both the original download and the copy shrunk to 32 KB.
     */
    interface WeiboCallback {
        void onSucc(byte[] imgData, byte[] suitableImgData);
        void onError();
    }

    /**
     * The WeChat limit is 32 * 1024 = 32768 bytes.
     */
    static void getSuitableWeixinImg(String imgUrl, Callback callback) {
        getSuitalbeImg(imgUrl, 32 * 1024, callback);
    }

    /**
     * 微博单独处理
     */
    public static void getWeiboImg(final String imgUrl,WeiboCallback callback){
        // Created before the thread starts, so it binds to the caller's Looper and not to the
        // worker thread.
        final WeiboHandler imgHandler = new WeiboHandler(callback);
        Thread imgThread = new Thread() {

            @Override
            public void run() {
                byte[] imgData;
                byte[] suitableImgData;
                try {
                    imgData = getImgFromNet(imgUrl);
                    if (imgData == null) {
                        imgHandler.handlerError();
                        return;
                    }
                    // 这里默认在子线程压缩，故不再启新线程
                    suitableImgData = BitmapUtils.getSuitableBitmapDataInBytes(imgData,32 *1024);
                } catch (IOException e) {
                    imgHandler.handlerError();
                    return;
                }
                // Reached only when the download and the shrinking have both finished; a null
                // download or an IOException has already reported the error and returned.
                imgHandler.handleSucc(imgData, suitableImgData);
            }
        };
        imgThread.start();
    }

    static class WeiboHandler extends Handler {
        private WeiboCallback _callback;
        /**
         * Volatile because these are written on the worker thread and read on the Looper thread in
         * handleMessage.
         */
        private volatile byte[] _imgData;
        private volatile byte[] _suitableData;

        public WeiboHandler(WeiboCallback callback) {
            _callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value of 0 means success and any other value means error, matching handleSucc
            // and handlerError.
            if (msg.what == 0) {
                if (_callback != null) {
                    _callback.onSucc(_imgData,_suitableData);
                }
            } else {
                if (_callback != null) {
                    _callback.onError();
                }
            }
        }

        /**
         * The fields are set before the message is sent, so handleMessage reads the new values.
         */
        private void handleSucc(byte[] imgData,byte[] suitableData) {
            _imgData = imgData;
            _suitableData = suitableData;
            this.obtainMessage(0).sendToTarget();
        }

        private void handlerError() {
            _imgData = null;
            _suitableData = null;
            this.obtainMessage(1).sendToTarget();
        }
    }

    private static void getSuitalbeImg(final String imgUrl, final int maxSizeInBytes, Callback callback) {
        final ImgHandler imgHandler = new ImgHandler(callback);
        Thread thread = new Thread() {

            @Override
            public void run() {
                byte[] imgData = null;
                try {
                    // This returns null when the final HTTP status is not 200.
                    imgData = getImgFromNet(imgUrl);
                } catch (IOException e) {
                    // reported once by the null check below
                    imgData = null;
                }

                if (imgData == null) {
                    imgHandler.handlerError();
                    return;
                }

                if (maxSizeInBytes <= 0) {
                    imgHandler.handlerError();
                }

                byte[] suitableImgData;
                try {
                    // An IllegalArgumentException or OutOfMemoryError from shrinking becomes
                    // onError rather than ending the worker thread with an uncaught error.
                    suitableImgData = BitmapUtils.getSuitableBitmapDataInBytes(imgData, maxSizeInBytes);
                    imgHandler.handleSucc(suitableImgData);
                } catch (IllegalArgumentException e) {
                    imgHandler.handlerError();
                } catch(OutOfMemoryError e) {
                    imgHandler.handlerError();
                }

            }
        };
        thread.start();
    }

    static class ImgHandler extends Handler {
        private ShareImgUtil.Callback _callback;
        /**
         * Holds the shrunk bytes between the worker's write and the read on the Looper thread.
         */
        private volatile byte[] _imgData;

        public ImgHandler(ShareImgUtil.Callback callback) {
            _callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (_callback != null) {
                    _callback.onSucc(_imgData);
                }
            } else {
                if (_callback != null) {
                    _callback.onError();
                }
            }
        }

        private void handleSucc(byte[] data) {
            _imgData = data;
            this.obtainMessage(0).sendToTarget();
        }

        private void handlerError() {
            _imgData = null;
            this.obtainMessage(1).sendToTarget();
        }
    }

    private static byte[] getImgFromNet(String imgUrl) throws IOException {
        byte[] buffer = null;

        HttpURLConnection conn = null;
        InputStream inputStream = null;

        // Allows at most five follow-up connections; if the fifth still answers 3xx, the loop
        // stops and the status check below yields null.
        int maxRedirectCount = 5;

        int redirectCount = 0;
        try {
            conn = createConnection(imgUrl);
            // Integer division groups status codes, for example 302 / 100 = 3.
            while (conn.getResponseCode() / 100 == 3) {
                if (redirectCount >= maxRedirectCount) {
                    break;
                }
                // Each hop opens a new connection to the URL in the Location header.
                conn = createConnection(conn.getHeaderField("Location"));

                redirectCount += 1;
            }

            // Any other final status, including a 3xx left after the cap, leaves buffer null,
            // which both callers report as an error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                // getContentLength returns -1 when the length is unknown, and readAll then reads
                // until the stream ends.
                int contentLength = conn.getContentLength();
                buffer = readAll(inputStream, contentLength);
            }

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return buffer;
    }

    private static byte[] readAll(InputStream inputStream, int expectedLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[32 * 1024];
        // For an unknown length this loops until EOF; otherwise it stops at exactly expectedLength
        // bytes. For 50000 bytes, the first read asks for 32768 and the second for min(17232,
        // 32768) = 17232.
        while (expectedLength < 0 || out.size() < expectedLength) {
            int need = expectedLength < 0 ? chunk.length : Math.min(expectedLength - out.size(), chunk.length);
            int readLength = inputStream.read(chunk, 0, need);
            if (readLength < 0) {
                if (expectedLength < 0) {
                    break;
                }
                // The length is known but the stream ended early, so the truncated body is
                // reported as an EOFException, which the callers turn into onError.
                throw new EOFException();
            }
            out.write(chunk, 0, readLength);
        }
        return out.toByteArray();
    }

    private static HttpURLConnection createConnection(String imgUrl) throws IOException {
        String protocolHttps = "https";
        HttpURLConnection conn;
        boolean httpsUrl = imgUrl.toLowerCase(Locale.US).startsWith(protocolHttps + "://");
        if (httpsUrl) {
            // Uri.encode keeps the listed characters, so the scheme separator, slashes, query
            // separators and existing % escapes stay as they are, while characters such as spaces
            // are percent-encoded.
            imgUrl = Uri.encode(imgUrl, "@#&=*+-_.,:!?()/~'%");
            URL url = new URL(imgUrl);
            conn = (HttpsURLConnection) url.openConnection();

        } else {
            imgUrl = Uri.encode(imgUrl, "@#&=*+-_.,:!?()/~'%");
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();

        }
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // The caller reads the response code from this connected object next.
        conn.connect();

        return conn;
    }

    /**
     * 循环调用 inputStream.read() 将buffer填满
     * 阻塞直到buffer填满
     * 注意处理 IOException
     */
    private static void readData(InputStream inputStream, byte[] buffer) throws IOException {

        int readCount = 32 * 1024;//每次读取的上限
        int bufferLength = buffer.length;
        int totalRead = 0;
        while (totalRead < bufferLength) {
            int need = Math.min(bufferLength - totalRead, readCount);
            // read may return fewer bytes than requested, so the offset moves forward by
            // readLength each time.
            int readLength = inputStream.read(buffer, totalRead, need);
            if (readLength < 0) {
                throw new EOFException();
            }
            totalRead += readLength;
        }
    }


}
