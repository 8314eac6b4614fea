/*
 * Records every outcome of a heartbeat-style request through the reporter's reportResult, then
 * decides what reaches the reporter's callback. Errors are passed on with the message as bytes. A
 * 548 return code is treated as a config response: it is cast to mobile_get_config_rsp and its id,
 * version and data go to the ConfigManager singleton, with nothing sent to the callback. A 0 code
 * sends the callback a success with no body, and any other code is only reported.
 */
package ralraro.session;

import QMF_PROTOCAL.mobile_get_config_rsp;

import ralraro.config.ConfigManager;
import ralraro.request.HeartBeatRequest;
import ralraro.request.RecvCallback;

class ConfigCallback implements RecvCallback {
    final HeartbeatReporter session;
    final HeartBeatRequest requestContext;
    /**
     * Passed through unchanged with every callback response so the receiver can tell which command
     * produced it.
     */
    final byte cmdType;

    ConfigCallback(HeartbeatReporter session, HeartBeatRequest requestContext, byte cmdType) {
        this.session = session;
        this.requestContext = requestContext;
        this.cmdType = cmdType;
    }

    @Override
    public void onError(long process, int ret, String rsp) {
        session.reportResult(ret, requestContext.getCommand());
        if (session.callback != null) {
            // The message is turned into bytes with the platform default charset, and a null
            // message stays null.
            session.callback.onResponse(process, ret, rsp != null ? rsp.getBytes() : null, cmdType, requestContext);
        }
    }

    @Override
    public void onBinaryResponse(long process, boolean bRedirect, byte []msg) {
    }

    @Override
    public void onResponse(long pcsId, int retCode, Object wupRsp, boolean isRedirect) {
        session.reportResult(retCode, requestContext.getCommand());

        if (retCode == 548) {
            // merge config
            if (wupRsp != null) {
                // The cast throws ClassCastException if a 548 reply carries any other response
                // type.
                mobile_get_config_rsp configResp = (mobile_get_config_rsp)wupRsp;
                ConfigManager.getInstance().updateConfig(configResp.configId, configResp.configVersion, configResp.configData);
            }
        } else if (retCode == 0) {
            if (session.callback != null) {
                session.callback.onResponse(pcsId, 0, null, cmdType, requestContext);
            }
        }

    }
}
