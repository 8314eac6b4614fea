/*
 * The account id is a boxed Long, so implementations should allow for null.
 */
package ralraro.push;

import QMF_LOG.WnsCmdLogUploadReq;

/**
 * Told when the server asks this account's client to upload its log.
 */
public interface LogUploadListener {
    void onLogUploadRequest(Long accountId, WnsCmdLogUploadReq request);
}
