/*
 * Wraps an app command and its business data, sent up unchanged, and hands the server's answer or
 * a failure, with the request's uin, to the request's callback.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

/**
 * An app request passed through WNS: its command and business data go up as they are, and the
 * server's downstream (codes and business data) goes to the callback.
 */
public class TransferRequest extends BaseRequest {

    private final byte[] busiData;
    private final boolean compress;

    public TransferRequest(long uin, String command, byte[] busiData, int timeout, boolean compress) {
        super(uin);
        setCommand(command);
        setTimeout(timeout);
        this.busiData = busiData;
        this.compress = compress;
    }

    public boolean isCompress() {
        return compress;
    }

    @Override
    void onResponse(QmfDownstream downstream) {
        // Without a callback, both results and failures are dropped without notice.
        if (callback != null) {
            // Every response is passed on with code 0 and the last flag true; the downstream is
            // not inspected here.
            callback.onResult(getUin(), 0, downstream, true);
        }
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    @Override
    byte[] getBusiData() {
        return busiData;
    }
}
