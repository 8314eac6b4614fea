/*
 * Carries the parameters of one file upload to a worker thread, where run sends the file through
 * WnsUploader.uploadFile and passes the boolean result to the optional callback.
 */
package ralraro.upload;

import java.io.File;

final class UploadRunnable implements Runnable {
    final long appId;
    final String server;
    final File file;
    final String token;
    final String platform;
    final String version;
    final String flavor;
    final UploadCallback callback;

    UploadRunnable(long appId, String server, File upload, String strToken, String platform, String version, String flavor, UploadCallback callback) {
        this.appId = appId;
        this.server = server;
        this.file = upload;
        this.token = strToken;
        this.platform = platform;
        this.version = version;
        this.flavor = flavor;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Batch id 0 makes uploadFile derive an id from the current time, and the extra field is
        // sent as an empty string.
        boolean result = WnsUploader.uploadFile(appId, server, file, platform, version, flavor, token, 0, "");

        if (callback != null) {
            callback.onResult(result);
        }
    }
}
