/*
 * Sends a log file to a server in chunks of at most 512 KiB. Each chunk is wrapped as a
 * single-entry WnsCmdReportLog, WUP-encoded, framed as a LogReportRequest and POSTed over HTTP.
 * upload checks the file and queues an UploadRunnable, and uploadFile reads and sends chunk by
 * chunk, stopping on the first failure or a change of network type. sendData retries a failed
 * packet against the token string used as a second address, and sendPacket picks a direct or
 * proxied connection. The volatile sProxyMode, shared by all threads, remembers which connection
 * first succeeded so later packets skip probing.
 */
package ralraro.upload;

import QMF_LOG.LogInfo;
import QMF_LOG.WnsCmdReportLog;

import ralraro.codec.ByteCodec;
import ralraro.network.NetworkTypeName;
import ralraro.network.NetworkUtil;
import ralraro.device.WupCodec;
import ralraro.log.TraceLogger;
import ralraro.log.WnsLogger;
import ralraro.request.LogReportRequest;
import ralraro.thread.UploadHttpClient;
import ralraro.thread.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WnsUploader {
    /**
     * Starts as NeverTry and switches to Direct or ViaProxy after the first successful packet, and
     * the shown code never switches it back.
     */
    private static volatile UploadHttpClient.ProxyMode sProxyMode = UploadHttpClient.ProxyMode.NeverTry;

    /**
     * A true result only means the upload was queued. A missing or empty file gets a synchronous
     * callback(false) and returns false.
     */
    public static boolean upload(long appId, String server, File upload, String token, String platform, String version, String flavor, UploadCallback callback) {
        if (null == upload || !upload.exists() || 0 == upload.length()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }

        TaskExecutor.getInstance().execute(new UploadRunnable(appId, server, upload, token, platform, version, flavor, callback));
        return true;
    }

    static boolean uploadFile(long appId, String server, File upload, String platform, String version, String flavor, String token, long batchId, String extra) {
        if (null == upload || !upload.exists() || 0 == upload.length()) {
            return false;
        }

        // Counts bytes already accepted and is sent with each chunk, so the receiver can place it
        // within totalLength.
        long offset = 0;
        long totalLength = upload.length();

        if ( batchId == 0) {
            // Seconds since the epoch, e.g. a call at 1,234,567 ms gives batch id 1,234.
            batchId = System.currentTimeMillis()/1000;
        }
        WnsLogger.warn("WnsUploader","upload batchId = "+ batchId);
        boolean result = true;
        // When each read fills the buffer, a 1,200,000-byte file goes out as 524,288, 524,288 and
        // 151,424 bytes at offsets 0, 524,288 and 1,048,576.
        byte[] input = new byte[512*1024];
        BufferedInputStream inputStream = null;
        boolean uploadResult = false;
        String networkType;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(upload));

            networkType = NetworkUtil.getNetworkType();
            if (networkType == null) {
                // Replacing null with NONE gives the per-chunk comparison a defined baseline.
                networkType = NetworkTypeName.NONE;
            }

            int count = 0;

            while (true) {
                count = inputStream.read(input, 0, input.length);

                if (-1 == count) {
                    // At end of file the result is that of the last chunk sent, because every
                    // earlier failure has already broken out of the loop.
                    result = uploadResult;
                    break;
                }

                // stop when the network changed during the upload
                if (networkType == NetworkUtil.getNetworkType()) {
                    byte[] sendBuffer = new byte[count];
                    // Copying exactly count bytes keeps the final, shorter chunk from being padded
                    // with stale buffer contents.
                    System.arraycopy(input, 0, sendBuffer, 0, sendBuffer.length);
                    uploadResult = sendBatch(server, token, appId, sendBuffer, sendBuffer.length, platform, version, flavor, batchId, extra, totalLength, offset);

                    if (uploadResult) {
                        offset += count;
                    } else {
                        result = false;
                        break;
                    }
                } else {
                    result = false;
                    break;
                }
            }
        } catch (IOException e) {
            TraceLogger.autoTrace(8, "WnsUploader", "", e);
            // An open or read failure fails the whole upload, and the stream is closed in finally
            // either way.
            result = false;
        } finally {
            com.tencent.base.util.IoUtils.close(inputStream);
        }

        return result;
    }

    private static boolean sendBatch(String server, String token, long appId, byte []data, int length, String platform, String version, String flavor, long batchId, String extra, long totalLength, long offset) {
        try {
            WnsCmdReportLog reportLog = new WnsCmdReportLog();

            reportLog.logs = new ArrayList<LogInfo>();
            LogInfo logInfo = new LogInfo();
            // Only data and offset carry content, and the other log fields are fixed placeholders.
            logInfo.time = 0;
            logInfo.type = 0;
            logInfo.flag = 0;
            logInfo.level = 0;
            logInfo.message = "";
            logInfo.data = data;
            logInfo.offset = (int) offset;
            reportLog.logs.add(logInfo);

            reportLog.type = 2;
            reportLog.count = reportLog.logs.size();
            reportLog.encodedPayload = ByteCodec.encode(reportLog.payload);
            reportLog.platform = platform;
            reportLog.version = version;
            reportLog.flavor = flavor;
            reportLog.totalLength = (int)totalLength;
            reportLog.extra = extra;
            reportLog.batchId = batchId;

            byte []sendData = WupCodec.encodeWup(reportLog);
            LogReportRequest request = new LogReportRequest(appId, sendData, true, false);
            byte[] bytes = request.toBytes(0, true);

            return sendData(server, token, "POST", bytes);
        } catch (Exception e) {
            TraceLogger.autoTrace(8, "WnsUploader", "", e);
            return false;
        }
    }

    private static boolean sendData(String server, String token, String method, byte[] data) {
        boolean isRspOK = false;
        // The token parameter of sendPacket is always null here, so the token string only serves
        // as an alternate address.
        isRspOK = sendPacket(server, null, method, data);

        if (!isRspOK && token != null) {
            isRspOK = sendPacket(token, null, method, data);
        }

        return isRspOK;
    }

    private static boolean sendPacket(String server, String token, String method, byte[] data) {
        boolean bResult = false;
        UploadHttpClient.ProxyConfig proxyConfig = null;
        UploadHttpClient.HttpResponse rsp = null;

        // Both timeout arguments are 60,000 ms on every path.
        switch (sProxyMode) {
            case NeverTry: {
                rsp = UploadHttpClient.request(server, method, data, false, null, 60 * 1000, 60 * 1000, token);
                bResult = UploadHttpClient.isSuccess(rsp);

                if (bResult) {
                    // Once a direct send works, every later packet goes direct without ever trying
                    // the proxy.
                    sProxyMode = UploadHttpClient.ProxyMode.Direct;
                } else {
                    // The proxy is tried only when NetworkUtil reports one, and if both attempts
                    // fail the mode stays NeverTry so the next packet probes again.
                    if (NetworkUtil.isProxyAvailable()) {
                        proxyConfig = UploadHttpClient.ProxyConfig.ProxyConfig;
                        rsp = UploadHttpClient.request(server, method, data, false, proxyConfig, 60 * 1000, 60 * 1000, token);
                        bResult = UploadHttpClient.isSuccess(rsp);

                        if (bResult) {
                            sProxyMode = UploadHttpClient.ProxyMode.ViaProxy;
                        }
                    }
                }

                break;
            }

            case Direct: {
                // No proxy fallback here: a direct failure is returned as is.
                rsp = UploadHttpClient.request(server, method, data, false, null, 60 * 1000, 60 * 1000, token);
                bResult = UploadHttpClient.isSuccess(rsp);
                break;
            }

            case ViaProxy: {
                // Fixed to the proxy after it once succeeded, with no direct retry.
                proxyConfig = UploadHttpClient.ProxyConfig.ProxyConfig;
                rsp = UploadHttpClient.request(server, method, data, false, proxyConfig, 60 * 1000, 60 * 1000, token);
                bResult = UploadHttpClient.isSuccess(rsp);
                break;
            }
        }

        return bResult;
    }

}
