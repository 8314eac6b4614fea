/*
 * Reports the outcome of a bind or unbind request to the remote caller and clears the owner's
 * bindPending flag, which doBind set to refuse overlapping requests.
 */
package ralraro.biz;

import ralraro.request.RecvCallback;

import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.data.BindResult;
import com.tencent.wns.service.WnsBinder;

class BindCallback implements RecvCallback {

	final BizServant owner;
	final RemoteCallback reply;

	BindCallback(BizServant owner, RemoteCallback reply) {
		super();
		this.owner = owner;
		this.reply = reply;
	}

	@Override
	public void onSuccess(long sequenceNo, int retCode, Object data, boolean reachOnce) {
		// The finally block clears bindPending even if sending the result throws, so later doBind
		// calls are not all refused with 605.
		try {
			WnsBinder.sendResult(new BindResult(), retCode, 0, "", reply);
		} finally {
			owner.bindPending = false;
		}
	}

	@Override
	public void onFailure(long sequenceNo, int errorCode, String errMsg) {
		try {
			WnsBinder.sendResult(new BindResult(), errorCode, 0, errMsg, reply);
		} finally {
			owner.bindPending = false;
		}
	}

	@Override
	public void onRawData(long sessionID, boolean abortFlag, byte[] rawData) {}
}
