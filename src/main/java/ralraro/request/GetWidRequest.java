/*
 * Obtains an identifier and a B2 ticket from the server, optionally through a key exchange.
 * getBusiData creates the native OpenSSL helper, generates a local public key and sends it with
 * the uid. onResponse then uses that same helper to derive a shared key from the server's public
 * key and decrypt the B2 payload, so getBusiData must run before the response arrives. Most
 * failures go through onFailure with code 526, which also reports them. createCodec supplies a
 * DefaultKeyCryptor.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCloudCmdGetB2Rsp;
import QMF_SERVICE.WnsCloudCmdGetWidReq;
import QMF_SERVICE.WnsCloudCmdGetWidRsp;

import ralraro.device.WupCodec;
import ralraro.report.ReportManager;
import ralraro.log.WnsLogger;
import ralraro.crypto.Cryptor;
import ralraro.crypto.DefaultKeyCryptor;
import ralraro.cipher.CryptoUtil;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.openssl.OpenSSLNative;

public class GetWidRequest extends BaseRequest {

    OpenSSLNative openSsl;
    /**
     * Null when key generation failed, in which case the request is sent without a client key.
     */
    private byte[] localKey;

    public GetWidRequest(long seqNo,  String command) {
        super(seqNo);

        setCommand("wnscloud.getwid");
    }

    @Override
    void onResponse(QmfDownstream downStream) {
        if (downStream == null) {
            onFailure(526, "服务器回应读取失败,downStream为空");
            return;
        }
        byte[] getWidRspBuff = downStream == null ? null : downStream.busiBuff;
        if (getWidRspBuff != null && getWidRspBuff.length > 0) {
            WnsLogger.info("GetWidRequest", String.format("[S:%d] ", getSeqNo()) + "GetWidRequest success");
            WnsCloudCmdGetWidRsp getWidRsp = (WnsCloudCmdGetWidRsp) WupCodec.decodeWup(WnsCloudCmdGetWidRsp.class, getWidRspBuff);
            if (getWidRsp == null) {
                onFailure(526, "服务器回应读取失败,getWidRsp解析失败");
                return;
            }
            byte[] publicKey = getWidRsp.serverPublicKey;
            byte[] encodedB2 = getWidRsp.encodedB2;
            long uin = getWidRsp.wid;
            WnsCloudCmdGetB2Rsp b2Rsp = null;

            // with a key exchange, the B2 data is encrypted with the shared key
            if((publicKey !=null && publicKey.length !=0) || localKey != null){
                // The exchange branch is entered if either side has a key. Inside it, a missing
                // server key is an error, so a client that offered a key never falls back to plain
                // decoding.
                if(publicKey == null || publicKey.length == 0){
                    onFailure(526, "服务器回应读取失败,服务器公钥非法");
                    return ;
                }
                if(encodedB2 == null || encodedB2.length <=0){
                    onFailure(526, "服务器回应读取失败,encodedB2非法");
                    return ;
                }
                try{
                    // Any exception in this block, from key agreement, decryption or decoding, is
                    // caught below and turned into a 526 failure.
                    byte[] sharedBytes = openSsl.computeSharedKey(publicKey, "");
                    if (sharedBytes != null && sharedBytes.length > 0){
                        byte[] b2 = CryptoUtil.decrypt(encodedB2, 0, encodedB2.length, sharedBytes);
                        b2Rsp = (WnsCloudCmdGetB2Rsp) WupCodec.decodeWup(WnsCloudCmdGetB2Rsp.class, b2);
                    }else{
                        onFailure(526, "服务器回应读取失败,计算机共享密钥失败");
                        return;
                    }
                }catch (Exception e){
                    WnsLogger.warn("GetWidRequest", "Key Agree Failed", e);
                    onFailure(526, "服务器回应读取失败,异常");
                    return ;
                }
            }else{
                // Without any key, encodedB2 is decoded directly as WUP, and the result is checked
                // for null below.
                b2Rsp = (WnsCloudCmdGetB2Rsp) WupCodec.decodeWup(WnsCloudCmdGetB2Rsp.class, encodedB2);
            }

            if (b2Rsp == null) {
                onFailure(526, "服务器回应读取失败,b2Rsp为空");
                return;
            }

            if (callback != null) {
                // The uin passed back is the wid from the response, not getUin(). The ticket pairs
                // that wid with the decoded b2 and its key.
                callback.onResult(uin, 0, new B2Ticket(uin, b2Rsp.b2, b2Rsp.b2Key), responseFlag);
            }

        } else {
            // An empty business buffer calls onError directly, bypassing onFailure, so no failure
            // log or error-code report is made. The downstream report below still runs.
            if (callback != null) {
                callback.onError(0L, 526, "服务器回应读取失败");
            }
        }

        // Reached only on the success path and the empty-buffer path, since every other branch
        // returns early. Records are saved and uploaded at once.
        report(getCommand(), downStream, "protocol = " + getProtocol());
        ReportManager.getInstance().saveRecords();
        ReportManager.getInstance().uploadRecords();

    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("GetWidRequest", String.format("[S:%d] ", getSeqNo()) + "GetWidRequest failed errCode = " + errCode + ", errMsg=" + errMsg);

        if (callback != null) {
            // Errors carry uin 0 because no identifier was obtained.
            callback.onError(0L, errCode, errMsg);
        }

        report(getCommand(), errCode, "protocol = " + getProtocol());
    }

    @Override
    byte[] getBusiData() {
        WnsLogger.info("GetWidRequest"," getBusiData");
        try {
            // Throwable is caught, so a failure to load or run the native code only clears
            // localKey, and the request still goes out.
            openSsl = new OpenSSLNative();
            localKey = openSsl.generatePublicKey("");
        } catch (Throwable e1) {
            WnsLogger.debug("GetWidRequest", "getBusiData Faild",e1);
            localKey = null;
        }
        WnsCloudCmdGetWidReq getWidReq = new WnsCloudCmdGetWidReq();
        getWidReq.clientPublicKey = localKey;
        getWidReq.uid = getUid();

        return WupCodec.encodeWup(getWidReq);
    }

    @Override
    protected Cryptor createCodec() {
        return new DefaultKeyCryptor();
    }
}
