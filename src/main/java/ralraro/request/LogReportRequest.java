/*
 * Uploads a ready-made log payload. The bytes given to the constructor are sent unchanged as the
 * body, and the reply or failure is only logged, with no callback either way.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.WnsLogger;

public class LogReportRequest extends BaseRequest {

    byte[] logData = null;

    public LogReportRequest(long seqNo, byte[] data,boolean needDisPre ,boolean flushImm){
        super(seqNo);
        // needDisPre is handed to the base class; this class does not read it again.
        setNeedDisPre(needDisPre);
        setCommand("wnscloud.reportlog");
        // Only the array reference is kept. Changes the caller makes before getBusiData runs show
        // up in the sent body.
        this.logData = data;
    }

    @Override
    void onResponse(QmfDownstream downstream) {
        WnsLogger.info("LogReportRequest", String.format("[Session No:%d] ", sessionNo)
                + String.format("[S:%d] ", getSeqNo()) + "LogReportRequest success");
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("LogReportRequest",String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
                + "LogReportRequest Failed errCode = " + errCode);
    }

    @Override
    byte[] getBusiData() {
        return logData;
    }
}
