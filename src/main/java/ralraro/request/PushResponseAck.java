/*
 * Acknowledges a received push. The seq and data from AckData, a 1-or-0 flush flag and the push
 * text are encoded into a PushRsp body. The request is sent without expecting a reply, and neither
 * path invokes a callback.
 */
package ralraro.request;

import PUSHAPI.PushRsp;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;

public class PushResponseAck extends BaseRequest {

    String pushText = null;

    boolean needAck = false;

    AckData ackData = null;

    /**
     * Holds the push sequence and data to echo back. The outer class reads these private fields
     * directly when encoding.
     */
    public static class AckData {
        private long seq = 0;
        private String data = "";

        public AckData(long seq, String data) {
            this.setSeq(seq);
            this.setData(data);
        }

        public void setSeq(long seq) {
            this.seq = seq;
        }

        public void setData(String data) {
            this.data = data;
        }

    }

    public PushResponseAck(long seqNo,AckData mAckData, String pushText, boolean swithFlush) {
        super(seqNo);

        // Marks the request as not needing a response; onResponse below only logs if one arrives
        // anyway.
        setNeedResponse(false);
        setCommand("wnscloud.pushrsp");

        this.ackData = mAckData;

        this.needAck = swithFlush;

        this.pushText = pushText;
    }


    @Override
    void onResponse(QmfDownstream downstream) {
        WnsLogger.info("PushResponseAck",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "requestSuccess");
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("PushResponseAck",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo())
                        + "requestFailed errCode = " + errCode);
    }

    @Override
    byte[] getBusiData() {
        // ackData must be non-null by now, because its fields are read without a check. needAck
        // true becomes byte 1, and false becomes 0.
        return WupCodec.encodeWup(new PushRsp(ackData.seq, ackData.data,
                needAck ? (byte) 1 : 0, pushText));
    }

}
