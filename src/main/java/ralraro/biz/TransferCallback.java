/*
 * Turns the outcome of a transfer sent by TransferTask into a TransferResult bundle for the remote
 * caller. Success, raw data and failure each fill the result differently; when the task has no
 * reply callback nothing is sent, and a RemoteException from the caller is logged, not rethrown.
 */
package ralraro.biz;

import QMF_PROTOCAL.QmfDownstream;

import android.os.RemoteException;

import ralraro.log.WnsLogger;
import ralraro.request.RecvCallback;

import com.tencent.wns.ipc.data.TransferResult;

class TransferCallback implements RecvCallback {

	final TransferTask transfer;

	TransferCallback(TransferTask transfer) {
		super();
		this.transfer = transfer;
	}

	@Override
	public void onSuccess(long sessionID, int retCode, Object data, boolean reachOnce) {
		if (transfer.reply != null) {
			try {
				QmfDownstream ds = (QmfDownstream) data;
				// Success without a downstream object is reported as failure 539 through
				// onFailure, so the caller gets a failure-shaped result.
				if (ds == null) {
					onFailure(sessionID, 539, "Success But No Data !?");
					return;
				}
				TransferResult transferReq = new TransferResult();
				// Server codes and the business buffer are copied unchanged from the downstream
				// object; both reach flags take the reachOnce value.
				transferReq.setWnsCode(ds.wnsCode);
				transferReq.setBusiBuffer(ds.busiBuff);
				transferReq.setBizCode(ds.bizCode);
				transferReq.setErrMsg(ds.errMsg);
				transferReq.setReachOnce(reachOnce);
				transferReq.setReachServer(reachOnce);
				WnsLogger.info(transfer.owner.logTag, "END Transfer(S) => " + transferReq);
				transfer.reply.onResult(transferReq.toBundle());
			} catch (RemoteException e) {
				WnsLogger.warn(transfer.owner.logTag, "透传回调远端异常", e);
			}
		}
	}

	@Override
	public void onRawData(long sessionID, boolean abortFlag, byte[] rawData) {
		if (transfer.reply != null) {
			try {
				TransferResult transferReq = new TransferResult();
				// Raw data is reported as success with codes 0 and no message; the abort flag goes
				// into reachOnce and reachServer is set to true.
				transferReq.setWnsCode(0);
				transferReq.setBusiBuffer(rawData);
				transferReq.setBizCode(0);
				transferReq.setErrMsg((String) null);
				transferReq.setReachOnce(abortFlag);
				transferReq.setReachServer(true);
				WnsLogger.info(transfer.owner.logTag, "END Transfer(V) => " + transferReq);
				transfer.reply.onResult(transferReq.toBundle());
			} catch (RemoteException e) {
				WnsLogger.warn(transfer.owner.logTag, "透传回调远端异常", e);
			}
		}
	}

	@Override
	public void onFailure(long sessionID, int errorCode, String errMsg) {
		if (transfer.reply != null) {
			try {
				TransferResult transferReq = new TransferResult();
				// The error code goes into wnsCode with bizCode 0 and no buffer, and both reach
				// flags are false.
				transferReq.setWnsCode(errorCode);
				transferReq.setBusiBuffer((byte[]) null);
				transferReq.setBizCode(0);
				transferReq.setErrMsg(errMsg);
				transferReq.setReachOnce(false);
				transferReq.setReachServer(false);
				WnsLogger.warn(transfer.owner.logTag, "END Transfer(F) => " + transferReq);
				transfer.reply.onResult(transferReq.toBundle());
			} catch (RemoteException e) {
				WnsLogger.warn(transfer.owner.logTag, "透传回调远端异常", e);
			}
		}
	}
}
