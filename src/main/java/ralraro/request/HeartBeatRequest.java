/*
 * Sends a heartbeat carrying the push time, connection-manager info and a scene, and processes
 * what the server piggybacks on the reply. fillConfigRequest adds a config request, whose name is
 * sent only for some scenes. onResponse reads the matching config reply from the extra attribute
 * block and passes it to the callback with code 548. onResponse may also trigger a reconnect, and
 * push business data in the reply is forwarded to BusinessPushManager. A successful response then
 * ends with a plain code 0 result, so a callback can see two onResult calls for one heartbeat.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import QMF_SERVICE.SdkConnMgrInfo;
import QMF_SERVICE.WnsCmdHeartBeatReq;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.util.bits.BitUtils;

import ralraro.codec.ByteCodec;
import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.config.ConfigManager;
import ralraro.config.NetType;
import ralraro.device.WupCodec;
import ralraro.report.ReportManager;
import ralraro.log.WnsLogger;
import ralraro.push.BusinessPushManager;
import ralraro.session.HeartbeatReporter;

/**
 * 心跳协议请求
 */
public class HeartBeatRequest extends BaseRequest {

    byte[] uid = null;

    private byte ipPrinciple = 4;

    private byte apnType = NetType.Unknown.getValue();

    private byte isBackground = 0;

    /**
     * Only shown in toString; it does not change what is sent.
     */
    private boolean isShamHeartBeat = false;

    /**
     * Chooses which value fillConfigRequest tests against the config sequence. It is also sent in
     * both the heartbeat and the config request.
     */
    private byte scene ;

    public HeartBeatRequest(long seqNo, byte ipPrinciple, byte apnType,
                            byte isBackground, boolean isShamHeartBeat,byte scene) {
        super(seqNo);

        // seqNo 999 selects the anonymous heartbeat command; every other sequence number uses the
        // normal one.
        setCommand((seqNo == 999L) ? "wnscloud.anony.heartbeat"
                : "wnscloud.heartbeat");

        this.ipPrinciple = ipPrinciple;

        this.apnType = apnType;

        this.isBackground = isBackground;

        this.isShamHeartBeat = isShamHeartBeat;

        this.scene = scene;

    }

    @Override
    void onResponse(QmfDownstream downstream) {
        if (downstream == null)
            return;

        WnsLogger.info("HeartBeatReqeust", String
                .format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo())
                + "HeartBeatReqeust success");

        // Push data is handed on only when a callback is set, so a heartbeat without a callback
        // drops any piggybacked push payload.
        if ((downstream.busiBuff != null && downstream.busiBuff.length > 0)
                && callback != null) {
            BusinessPushManager.getInstance().handleDownstream(
                    downstream);
        }

        if(downstream.extra != null && downstream.extra.length > 0){
            UniAttribute attr = new UniAttribute();
            attr.decode(downstream.extra);

            mobile_get_config_rsp configRsp = null;
            // Two encodings are accepted. With the length key present, the config arrives as raw
            // bytes, ZIP-compressed when the length is non-zero. Without it, the attribute holds
            // the decoded object directly. For example, a length of 120 decompresses confBuff
            // first, while a length of 0 decodes confBuff as it is.
            if(attr.containsKey("conf_info_rsp_len")){
                int len = (Integer) attr.get("conf_info_rsp_len");
                byte[] confBuff = (byte[]) attr.get("conf_info_rsp");
                if(len != 0 ){
                    // unzip
                    Compressor compressor = CompressorFactory.getCompressor(CompressorFactory.CompressionType.ZIP);
                    // If no ZIP compressor is available, configRsp stays null and no 548 result is
                    // delivered.
                    if(compressor != null){
                        byte[] result = compressor.decompress(confBuff);
                        configRsp = (mobile_get_config_rsp) WupCodec.decodeWup(mobile_get_config_rsp.class,result);
                    }
                }else{
                    configRsp = (mobile_get_config_rsp) WupCodec.decodeWup(mobile_get_config_rsp.class,confBuff);
                }
            }else{
                configRsp = (mobile_get_config_rsp) attr.get("conf_info_rsp");
            }

            if(configRsp != null && callback != null){
                // 548 is a result code that marks a config payload, separate from the plain 0
                // success below; it is only delivered when a callback is set.
                callback.onResult(getUin(),548,configRsp,false);
            }

            // A missing reconnect key counts as 0, and only the value 1 triggers a reconnect for
            // this uid.
            int ret = 0;
            if(attr.containsKey("reconnect")){
                ret = (Integer) attr.get("reconnect");
            }
            WnsLogger.warn("HeartBeatReqeust","get extra reconnect_flag = " + ret);
            if(1 == ret){
                HeartbeatReporter.getInstance().reconnect(getUid());
            }
        }

        // Reporting and the final code 0 result happen whether or not the extra block was present.
        report("wnscloud.internal.heartbeat", downstream, "protocol = " + getProtocol());

        if (callback != null)
            callback.onResult(getUin(), 0, null, false);
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error(
                "HeartBeatReqeust",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "HeartBeatReqeust Failed errCode = " + errCode);

        // For code 526 the codec's last error message is the report text, and records are saved
        // and uploaded at once.
        if (errCode == 526) {
            report("wnscloud.internal.heartbeat", errCode, WupCodec.consumeLastError());
            ReportManager.getInstance().saveRecords();
            ReportManager.getInstance().uploadRecords();
        } else {
            report("wnscloud.internal.heartbeat", errCode, "protocol = " + getProtocol());
        }

        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    @Override
    byte[] getBusiData() {
        // The push time is narrowed to int by the cast, so values beyond the int range are
        // truncated.
        long time = BusinessPushManager.getInstance().getPushTime();
        byte[] data =  WupCodec.encodeWup(new WnsCmdHeartBeatReq(
                (int) time, new SdkConnMgrInfo(ipPrinciple, apnType,
                isBackground), scene));
        WnsLogger.info("HeartBeatReqeust", String
                .format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo())
                + "getBusiData " + "UID = " + ByteCodec.toHexString(uid) + ",mScene="+scene + ",busi data len="+data.length );
        return data;
    }

    @Override
    protected void fillConfigRequest(UniAttribute packet) {

        // seq is read once. The name read on the next line is replaced in every switch branch.
        int seq = ConfigManager.getInstance().getSequence();

        String name = ConfigManager.getInstance().getConfigName();

        // the config name is only sent when the scene's bit is not set in the sequence
        switch (scene){
            case 1:
                // Scenes 1 to 5 test seq with 1, 2, 4, 8 and 16 respectively. For example, scene 3
                // with that test true sends a null name. Any other scene, including 0, always
                // sends the name.
                if(!BitUtils.isSet(seq, 1))
                    name = ConfigManager.getInstance().getConfigName();
                else
                    name = null;
                break;
            case 2:
                if(!BitUtils.isSet(seq, 2))
                    name = ConfigManager.getInstance().getConfigName();
                else
                    name = null;
                break;
            case 3:
                if(!BitUtils.isSet(seq, 4))
                    name = ConfigManager.getInstance().getConfigName();
                else
                    name = null;
                break;
            case 4:
                if(!BitUtils.isSet(seq, 8))
                    name = ConfigManager.getInstance().getConfigName();
                else
                    name = null;
                break;
            case 5:
                if(!BitUtils.isSet(seq, 16))
                    name = ConfigManager.getInstance().getConfigName();
                else
                    name = null;
                break;
            default:
                name = ConfigManager.getInstance().getConfigName();
                break;
        }

        // The config request also carries the app id and the raw scene byte.
        packet.put("conf_info_req",new mobile_get_config_req(getAppId(),scene,name));
    }

    @Override
    public String toString() {
        String str = " seqNO = " + getSeqNo() + " command = " + getCommand() + " isShamHeartBeat = " + isShamHeartBeat;
        return str;
    }
}
