/*
 * Sends a pending request to the remote service, or, when none is available, cancels its pending
 * timeout post and runs the request holder locally.
 */
package ralraro.dispatch;

import com.tencent.wns.ipc.RemoteService;

class RequestRunner extends RequestDispatcher.PendingTask {

	final RequestDispatcher.RequestHolder owner;

	RequestRunner(RequestDispatcher.RequestHolder requestHolder) {
		requestHolder.host.super();
		owner = requestHolder;
	}

	@Override
	public void execute() {
		if (owner.isFinished())
			return;

		RemoteService service = owner.host.getServiceOrWait();
		if (service != null) {
			// sent stays false while invoke runs and becomes true only after it returns normally.
			owner.setSent(false);
			service.invoke(owner.clientRef, owner.getArgs().getData(), owner);
			owner.setSent(true);
		} else {
			// 没有可用的服务，直接在本地执行
			owner.host.timeoutThread.getHandler().removeCallbacks(this, this);
			owner.run();
		}
	}
}
