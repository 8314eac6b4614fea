/*
 * Runs a transfer on the invoker thread: it first ensures login, then, if no valid B2 ticket is
 * stored, replies with code 520 and stops; otherwise it hands the request's fields to
 * HeartbeatReporter with a TransferCallback that answers the caller.
 */
package ralraro.biz;

import android.os.RemoteException;

import ralraro.b2.B2Session;
import ralraro.log.WnsLogger;
import ralraro.session.HeartbeatReporter;

import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.data.TransferArgs;
import com.tencent.wns.ipc.data.TransferResult;

class TransferTask implements Runnable {

	final BizServant owner;
	final RemoteCallback reply;
	final TransferArgs request;

	TransferTask(BizServant owner, RemoteCallback reply, TransferArgs request) {
		super();
		this.owner = owner;
		this.reply = reply;
		this.request = request;
	}

	public void run() {
		if (owner.closed) return;

		if (!owner.isClosed()) {
			// ensureLogin must run on the invoker thread, which holds because postTransfer posts
			// this task to its handler.
			owner.ensureLogin();
		}
		if (!B2Session.hasValidB2(String.valueOf(owner.getUin()), owner.getUin())) {
			if (reply != null) {
				try {
					TransferResult transferReq = new TransferResult();
					transferReq.setWnsCode(520);
					transferReq.setErrMsg("尚未建立安全通道");
					WnsLogger.info(owner.logTag, "END Transfer(V) => " + transferReq);
					reply.onResult(transferReq.toBundle());
				} catch (RemoteException e) {
					WnsLogger.warn(owner.logTag, "透传回调远端异常", e);
				}
			}
			return;
		}
		HeartbeatReporter.getInstance().transfer(owner.getUin(), request.getCommand(), request.getBusiData(), request.getTimeout(),
				request.isNeedCompress(), 1, request.getRetryFlag(), request.getRetryCount(), new TransferCallback(this), request.getPriority());
	}
}
