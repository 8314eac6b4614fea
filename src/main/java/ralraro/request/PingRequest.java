/*
 * Sends a ping whose packet is the fixed header from buildHeader, with no body. A reply needs no
 * handling; only failures are logged and passed to the callback.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import com.tencent.wns.client.data.WnsError;

import ralraro.log.WnsLogger;

public class PingRequest extends BaseRequest {

    public PingRequest(long seqNo) {
        super(seqNo);
        setCommand("wnscloud.ping");
    }

    @Override
    void onResponse(QmfDownstream downstream) {
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("PingRequest",
                String.format("[S:%d] ", getSeqNo())
                        + String.format("[C:%s] ", getCommand())
                        + "requestFailed errCode = " + errCode + WnsError.getErrorMessage(errCode));
        // The log appends the library's message for the code, while the callback gets the errMsg
        // passed in.
        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    // fixed "wns" ping packet
    @Override
    public byte[] buildHeader(long seqNo, boolean flag) {
        // The same bytes are returned on every call, and seqNo and flag are ignored, so every ping
        // has an identical header.
        return new byte[]{0x77, 0x6e, 0x73, 0x00, 0x00, 0x00, 0x00, 0x20,
                0x02, 0x00, 0x00, 0x00, (byte) 0x01, 0x00, 0x00, (byte) 0x01,
                0x00, (byte) 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    }

    @Override
    byte[] getBusiData() {
        // Returns null rather than an empty array, since the ping carries no business data.
        return null;
    }
}
