/*
 * Base of the service host; its inner classes are bound to a dispatcher instance, so they can only
 * be created through one.
 */
package ralraro.dispatch;

import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.IWnsCallback;
import com.tencent.wns.ipc.RemoteRequest;

import java.util.Observable;

/**
 * The host's request plumbing: a RequestHolder is one request on its way to the service (it is the
 * callback the service answers on), and a PendingTask is work run on the invoker thread.
 */
public abstract class RequestDispatcher extends Observable {

	public abstract class PendingTask implements Runnable {

		@Override
		public void run() {
			execute();
		}

		public abstract void execute();
	}

	public abstract class RequestHolder extends IWnsCallback.Stub {

		/**
		 * The outer dispatcher is cast when the holder is built, so a dispatcher that is not a
		 * WnsServiceHost fails with ClassCastException at construction.
		 */
		final WnsServiceHost host = (WnsServiceHost) RequestDispatcher.this;
		/** The client the request is made for, as the service knows it. */
		final Client clientRef = host.getClient();
		/**
		 * Volatile so a flag set on one thread is seen on another without locking.
		 */
		private volatile boolean sent;

		public abstract boolean isCancelled();

		public abstract RemoteRequest getRequest();

		/** Runs the timeout path: the callback fails with the task's result code. */
		public abstract void run();

		boolean isFinished() {
			return isCancelled();
		}

		RemoteRequest getArgs() {
			return getRequest();
		}

		void setSent(boolean sent) {
			this.sent = sent;
		}

		boolean isSent() {
			return sent;
		}
	}
}
