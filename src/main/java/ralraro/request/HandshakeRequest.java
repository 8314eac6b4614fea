/*
 * Performs the handshake and reports whether the server asked for a redirect. getBusiData packs
 * the redirect flag and the connection-manager settings into a WUP handshake request. onResponse
 * passes the raw downstream to the callback, then decodes the reply only to record the first
 * redirect address in a report. createCodec supplies a DefaultKeyCryptor.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.SdkConnMgrInfo;
import QMF_SERVICE.WnsCmdHandShakeReq;
import QMF_SERVICE.WnsCmdHandShakeRsp;
import QMF_SERVICE.WnsIpInfo;

import ralraro.codec.ByteCodec;
import ralraro.config.NetType;
import ralraro.crypto.Cryptor;
import ralraro.crypto.DefaultKeyCryptor;
import ralraro.device.WupCodec;
import ralraro.report.ReportManager;
import ralraro.log.WnsLogger;

/**
 * 握手协议请求
 */
public class HandshakeRequest extends BaseRequest {

    /**
     * Sent as 1 or 0. The three byte fields below are sent unchanged inside SdkConnMgrInfo.
     */
    boolean needRedirect = false;

    private byte ipPrinciple = 4;

    private byte apnType = NetType.Unknown.getValue();

    private byte isBackground = 0;


    public HandshakeRequest(long seqNo, boolean needRedirect,
                            RecvCallback callBack, byte ipPrinciple, byte apnType,
                            byte isBackground) {
        super(seqNo);
        setCommand("wnscloud.handshake");
        setCallback(callBack);

        this.needRedirect = needRedirect;

        this.ipPrinciple = ipPrinciple;

        this.apnType = apnType;

        this.isBackground = isBackground;
    }

    @Override
    protected Cryptor createCodec() {
        return new DefaultKeyCryptor();
    }

    @Override
    byte[] getBusiData() {

        WnsLogger.info("HandShakeRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "getBusiData " + "needRedirect = " + needRedirect
                        + ",ipPrinciple = " + (int) ipPrinciple + ",apnType ="
                        + (int) apnType + ",isBackground = " + (int) isBackground);
        return WupCodec.encodeWup(new WnsCmdHandShakeReq(
                needRedirect ? 1 : 0, new SdkConnMgrInfo(ipPrinciple,
                apnType, isBackground)));
    }

    @Override
    void onResponse(QmfDownstream downstream) {
        if (downstream == null)
            return;

        WnsLogger.info("HandShakeRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "HandShakeRequest success");

        if (callback != null) {
            // The callback receives the whole downstream before the redirect list is parsed, so it
            // must do its own decoding. The parsing below affects only the report.
            callback.onResult(getUin(), 0, downstream, false);
        }

        if (downstream.busiBuff != null && downstream.busiBuff.length > 0) {
            WnsCmdHandShakeRsp rsp = (WnsCmdHandShakeRsp) WupCodec.decodeWup(WnsCmdHandShakeRsp.class, downstream.busiBuff);

            if (rsp != null && rsp.redirectIpList != null && rsp.redirectIpList.size() > 0) {
                // Only the first entry is reported. Its ip is converted to bytes and then to a
                // dotted string for the message.
                WnsIpInfo ipInfo = rsp.redirectIpList.get(0);
                report("wnscloud.internal.handshake", downstream, "need redirect ip = " + ByteCodec.toIpString(ByteCodec.toIpBytes(ipInfo.ip)) + ",port = " + ipInfo.port);
            } else {
                report("wnscloud.internal.handshake", downstream, "no need redirect");
            }
        } else {
            report("wnscloud.internal.handshake", downstream, "no need redirect");
        }
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("HandShakeRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "HandShakeRequest Failed errCode = " + errCode);

        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }

        // For code 526 the report includes the codec's last error message, and records are saved
        // and uploaded immediately. Other codes are reported with a fixed message and left for the
        // normal upload.
        if (errCode == 526) {
            report("wnscloud.internal.handshake", errCode, "no need redirect current errMessage = " + WupCodec.consumeLastError());
            ReportManager.getInstance().saveRecords();
            ReportManager.getInstance().uploadRecords();
        } else {
            report("wnscloud.internal.handshake", errCode, "no need redirect");
        }
    }
}
