/*
 * Finishes a push-register request started by BizServant.doPushRegister. Both outcomes clear
 * pushRegistering first and send a result to the remote caller; only success may decode a new push
 * token, sets the owner's push and login state, and persists the servants.
 */
package ralraro.biz;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCmdPushRegisterRsp;

import android.text.TextUtils;

import ralraro.log.WnsLogger;
import ralraro.device.WupCodec;
import ralraro.request.RecvCallback;

import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.data.PushRegisterResult;
import com.tencent.wns.service.WnsBinder;

class PushRegisterCallback implements RecvCallback {

	final BizServant owner;
	final boolean pushEnabledAtCall;
	final RemoteCallback reply;

	PushRegisterCallback(BizServant owner, boolean pushEnabledAtCall, RemoteCallback reply) {
		super();
		this.owner = owner;
		this.pushEnabledAtCall = pushEnabledAtCall;
		this.reply = reply;
	}

	@Override
	public void onSuccess(long sessionID, int retCode, Object data, boolean reachOnce) {
		owner.pushRegistering = false;
		// With no data no token is decoded, but the push state is still updated and a result
		// is sent.

		QmfDownstream ds = (QmfDownstream) data;
		// A token is decoded only when enabling, with a non-empty business buffer and bizCode 0;
		// disabling keeps the stored token.
		if (ds != null && pushEnabledAtCall && ds.busiBuff != null && ds.busiBuff.length != 0 && ds.bizCode == 0) {
			WnsCmdPushRegisterRsp rsp = (WnsCmdPushRegisterRsp) WupCodec.decodeWup(WnsCmdPushRegisterRsp.class, ds.busiBuff);
			if ((rsp != null) && (!TextUtils.isEmpty(rsp.token))) {
				SessionInfo.pushToken = rsp.token;
			} else {
				WnsLogger.error(owner.logTag, "decode push register rsp error.");
			}
		}
		owner.loginState = BizServant.LoginState.Success;
		owner.setPushEnabled(pushEnabledAtCall, 0);
		owner.wnsService.saveServants();
		WnsBinder.sendResult(new PushRegisterResult(), retCode, 0, "", reply);
	}

	@Override
	public void onFailure(long sessionID, int errorCode, String errMsg) {
		owner.pushRegistering = false;
		// Failure leaves pushEnabled, loginState and the token as they were.
		WnsBinder.sendResult(new PushRegisterResult(), errorCode, 0, errMsg, reply);
	}

	@Override
	public void onRawData(long sessionID, boolean abortFlag, byte[] rawData) {}
}
