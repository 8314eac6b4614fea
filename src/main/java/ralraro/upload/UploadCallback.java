/*
 * Receives a single success flag when an upload attempt finishes or is rejected.
 */
package ralraro.upload;

public interface UploadCallback {
    void onResult(boolean success);
}
