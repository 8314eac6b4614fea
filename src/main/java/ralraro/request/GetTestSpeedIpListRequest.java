/*
 * Requests a list of speed-test IPs for one network type. getBusiData encodes that type into a WUP
 * request. onResponse decodes the reply and hands its ipList to the callback with code 0. Failures
 * are logged and forwarded with the caller's error code and message.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCmdGetTestSpeedIpListReq;
import QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp;

import ralraro.config.NetType;
import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;

public class GetTestSpeedIpListRequest extends BaseRequest {
    /**
     * The constructor always overwrites this default with the caller's type, which is the only
     * value sent in the request.
     */
    byte apnType = NetType.Unknown.getValue();

    public GetTestSpeedIpListRequest(long seqNo,byte type){
        super(seqNo);
        apnType = type;
        setCommand("wnscloud.gettestip");
    }

    @Override
    void onResponse(QmfDownstream downstream) {

        if(downstream == null)
            return;

        // A missing or empty business buffer ends the response silently. Neither onResult nor
        // onError is called, so the caller gets no callback at all.
        if(downstream.busiBuff != null && downstream.busiBuff.length > 0){

            WnsLogger.info("GetTestSpeedIpListRequest",String.format("[Session No:%d] ", sessionNo)
                    + String.format("[S:%d] ", getSeqNo()) + "GetTestSpeedIpListRequest Success");

            WnsCmdGetTestSpeedIpListRsp testSpeedIpListRsp = (WnsCmdGetTestSpeedIpListRsp) WupCodec.decodeWup(WnsCmdGetTestSpeedIpListRsp.class, downstream.busiBuff);

            // A decode failure is only logged, and the callback is not notified in this case
            // either.
            if(testSpeedIpListRsp == null){
                WnsLogger.error("GetTestSpeedIpListRequest", String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo()) + "WnsCmdGetTestSpeedIpListRsp is null");
                return;
            }
            if(callback != null){
                callback.onResult(getUin(), 0, testSpeedIpListRsp.ipList, false);
            }
        }
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("GetTestSpeedIpListRequest", String.format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo()) + "GetTestSpeedIpListRequest Failed errCode= " + errCode);

        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    @Override
    byte[] getBusiData() {
        return WupCodec.encodeWup(new WnsCmdGetTestSpeedIpListReq(apnType));
    }
}
