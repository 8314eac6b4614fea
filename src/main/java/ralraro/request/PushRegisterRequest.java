/*
 * Registers or unregisters for push. getBusiData encodes the session's push token, the on/off
 * switch, the flag and the scene into a WUP register request. The response or error goes straight
 * to the callback. The push token is read from SessionInfo when the body is built, not when the
 * request is created.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCmdPushRegisterReq;

import ralraro.biz.SessionInfo;
import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;

/**
 * PUSH的注册请求
 */
public class PushRegisterRequest extends BaseRequest {

    public boolean pushSwitch = true;

    public int flag = 1;

    private short scene = 0;


    public PushRegisterRequest(long seqNo, boolean newSwitch, int flag,
                               byte[] key, short pushType, String type) {
        super(seqNo);

        // As with heartbeats, seqNo 999 selects the anonymous register command.
        setCommand((seqNo == 999L)?"wnscloud.anony.register":"wnscloud.push.register");

        pushSwitch = newSwitch;

        this.flag = flag;

        // The push type given here becomes the scene sent in the request.
        scene = pushType;

        // type is carried in the inherited extraInfo field, not in the body.
        extraInfo = type;

        WnsLogger.info("PushRegisterRequest",
                "PUSH-REGISTER init, with ON-OFF = " + pushSwitch + " & flag = " + this.flag + ",scene="+pushType);
    }

    @Override
    void onResponse(QmfDownstream downstream) {
        if (downstream == null)
            return;

        WnsLogger.info("PushRegisterRequest", String
                .format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo())
                + "PushRegisterRequest Success");

        if (callback != null) {
            // The callback receives the raw downstream; this class decodes nothing from it.
            callback.onResult(getUin(), 0, downstream, false);
        }
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("PushRegisterRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "PUSH-REGISTER Request Failed errCode = " + errCode);

        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    @Override
    byte[] getBusiData() {

        WnsLogger.info("PushRegisterRequest", String
                .format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo())
                + "PUSH-REGISTER buildBusiData");
        
        // The token is sent twice: as bytes in the platform default charset, and as a string.
        byte[] body = WupCodec.encodeWup(new WnsCmdPushRegisterReq(
                SessionInfo.pushToken.getBytes(), null,
                pushSwitch, false, (short) 0,
                (short) 0, SessionInfo.pushToken,
                flag, "", scene,
                "", ""));

        // An empty encoding is replaced by a single byte, so getBusiData never returns an empty
        // array.
        if (body.length == 0) {
            body = new byte[]{0x20};
        }

        return body;
    }

}
