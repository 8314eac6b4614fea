/*
 * Sends a bind command that carries a device identifier, and reports the outcome. The request body
 * is empty, so the command name and the identifier in extraInfo are all the request carries. Each
 * stage appends to the diagnostic log under the same sequence number. Construction, describe and
 * result lines for one request therefore group together.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.DiagnosticLog;
import ralraro.log.WnsLogger;

public class BindUidRequest extends BaseRequest {
    public BindUidRequest(long seqNo, String qimei, String command, int timeOut) {
        super(seqNo);

        setCommand(command);
        // The identifier goes into the inherited extraInfo field, not the body, because
        // getBusiData returns no bytes.
        extraInfo = qimei;
        setTimeout(timeOut);

        DiagnosticLog.getInstance().appendLevelLog(getSeqNo(), "seq=" + getSeqNo() + ",cmd=" + command + ",timeout=" + timeout + ",", true);
    }

    @Override
    void onResponse(QmfDownstream downstream) {
        if (downstream == null)
            return;

        WnsLogger.info("BindUidRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo()) + "BindUidRequest Success  ," + "cmd=" + getCommand() );
        DiagnosticLog.getInstance().appendLevelLog(
                getSeqNo(),
                ", Result[WnsCode=" + downstream.wnsCode + ", bizCode="
                        + downstream.bizCode + ",errMs=" + downstream.errMsg + "]");
        // Success delivers result code 0 with no payload. The server's wnsCode and bizCode are
        // only logged, never checked.
        if (callback != null) {
            callback.onResult(getUin(), 0, null, false);
        }
    }

    @Override
    void onFailure(int errCode, String errMsg) {
        WnsLogger.error("BindUidRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo()) + "BindUidRequest Request Failed errCode = " + errCode + ", cmd=" + getCommand() );

        DiagnosticLog.getInstance().appendLevelLog(getSeqNo(), ", Result[requestFailed errCode =" + errCode + ", errMsg=" + errMsg + "]");

        if (callback != null) {
            callback.onError(getUin(), errCode, errMsg);
        }
    }

    @Override
    byte[] getBusiData() {
        WnsLogger.info("BindUidRequest",
                String.format("[Session No:%d] ", sessionNo)
                        + String.format("[S:%d] ", getSeqNo()) + "BindUidRequest buildBusiData ," + "cmd=" + getCommand() );
        return new byte[0];
    }

    @Override
    public String describe() {
        String desc = super.describe();
        // Each call to describe adds another log line, so calling it more than once repeats the
        // entry.
        DiagnosticLog.getInstance().appendLevelLog(getSeqNo(), desc);
        return desc;
    }
}
