/*
 * Client-side bridge to the `WnsMain` service: it starts and binds the service, holds the
 * `IWnsService` binder, and rebinds after the service drops. Each call is wrapped in a
 * `RequestTask`, which is posted to the invoker thread and, when it has a callback, tracked in
 * `pendingRequests` with a timeout on the timeout thread. Responses, timeouts and bulk cancels all
 * end in the task's synchronized `cancel` and `onFailure` path. Events from the service come back
 * through the notifier thread's `Messenger` and are either consumed by `dispatchMessage` or
 * broadcast to observers such as `ConfigObserver`. `initialize` must run before `start` or any
 * request, since it creates the threads and the pending set.
 */
package ralraro.dispatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.base.Global;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.IWnsCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteRequest;
import com.tencent.wns.service.ServiceLifecycle;

import ralraro.config.ConfigSection;
import ralraro.log.DebugLog;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;
import ralraro.thread.HandlerThreadWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务调用的转发控制，包括了本地与远端的调用,构造WnsServiceHost对象启动绑定服务
 */
public class WnsServiceHost extends RequestDispatcher implements ServiceConnection {
	
	/**
	 * Outcome handed to a `ResultCallback`; `startWithCallback` only ever passes `Success` or
	 * `SystemError`.
	 */
	public static enum Result {
		Success,
		SystemError, 
		// Native Library Result
		NativeDownloadFailed, NativeUnzipFailed, NativeLoadFailed,
	}
	/**
	 * 回调接口
	 */
	public static interface ResultCallback {
		public void onResult(Result result);
	}
	
	/**
	 * 启动服务原因
	 */
	private static enum Reason {
		/**
		 * A reason is only written to the log through `toString`, which returns the description.
		 * It does not change how binding or disconnecting behaves.
		 */
		UserCall("用户调用"), Restart("断开后重连"), Disconnect("服务主动断开"), ClientError("发生错误断开"), RemoteDead("服务挂了"), SystemFatal("服务启动失败");
		private String description;
		private Reason(String description) {
			this.description = description;
		}
		public String toString() {
			return this.description;
		}
	}
	
	//---------------------------------------- writable members	
	
	private static AtomicInteger sequence = new AtomicInteger();
	/** 与服务远程通信接口 */
	private volatile IWnsService service;
	/** 服务的进程ID */
	private volatile int servicePid = Integer.MIN_VALUE;
	/** 正在绑定服务的标识 */
	private volatile boolean connecting = false;
	/** 等待服务绑定完成的锁 */
	private volatile Object bindLock = new Object();
	/**
	 * Cleared by `stopServiceByUser` and set again by each `bindService`. `onServiceDisconnected`
	 * schedules a rebind only while it is true.
	 */
	private volatile boolean shouldBind = true;

	/**接收服务通知的线程*/
	private HandlerThreadWrapper notifierThread;
	/**等待超时的线程*/
	HandlerThreadWrapper timeoutThread;
	/**发送数据的线程*/
	private HandlerThreadWrapper invokerThread;
	/**
	 * Runs on the notifier thread for each message the service sends through the `Messenger`
	 * handed over in `onServiceConnected`. Messages that `dispatchMessage` consumes never reach
	 * the observers.
	 */
	private Handler.Callback notifierCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!dispatchMessage(msg)) {
				setChanged();
				notifyObservers(msg);
			}
			return false;
		}
	};
	private Handler.Callback invokerCallback = new InvokerCallback(this);
	private Handler.Callback timeoutCallback = new TimeoutCallback(this);
	/**
	 * Sent to the service as the `onStartCommandReturn` extra on every `prepareService` call.
	 */
	private int startCommandReturn = 0;
	/**
	 * 客户端信息
	 */
	private Client client;
	/**
	 * 等待回复的请求任务
	 */
	private HashSet pendingRequests;
	/** 服务断开次数，发送请求时清零，达到3次后不再自动重连*/
	volatile int disconnectCount = 0;
	/**调试服务器ip*/
	private String debugServerIp = null;
	/** 应用是否处于后台 */
	protected Boolean background = null;
	protected boolean appForeground = false;
	protected boolean debugMode = false;
	/**
	 * Number of foreground holders. A change is dispatched only when this count moves between 0
	 * and 1.
	 */
	private int foregroundCount = 0;
	/**key 为请求任务的序列号*/
	private ConcurrentHashMap pendingRequestMap = new ConcurrentHashMap<>();
	/**
	 * Set last in `initialize`; `checkInitialized` throws until then.
	 */
	private volatile boolean initialized = false;
	private Handler mainHandler ;
	/**服务下发的配置*/
	ConfigSection configStore = new ConfigSection();
	/**观测wns client接口调用特定事件*/
	WnsEventObserver observer = new ConfigObserver(this);
	/**等待服务绑定的时间*/
	private long bindWaitMin = 20 * 1000;
	/**绑定不成功 时间限制*/
	private long bindWaitMax = 120 * 1000;
	
	/**
	 * Only the main-thread handler is created here. `initialize` must follow before `start`,
	 * because the threads and `pendingRequests` are created there.
	 */
	WnsServiceHost() { 
		mainHandler = new Handler(Looper.getMainLooper());
	}

	protected void initialize(Client client) {
		long st = System.currentTimeMillis();
		ReportManager.getInstance().setClient(client);
		setClient(client);
		// The notifier thread must exist before any bind, since its `Messenger` is passed to the
		// service in `onServiceConnected`.
		notifierThread = new HandlerThreadWrapper("Wns.Event.Notifier", true, 10, notifierCallback);
		invokerThread = new HandlerThreadWrapper("Wns.Service.Invoker", true, 0, invokerCallback);
		timeoutThread = new HandlerThreadWrapper("Wns.Timeout.Monitor", true, 0, timeoutCallback);
		pendingRequests = new HashSet<RequestTask>();	
		addObserver(observer);
		initialized = true;
		long et = System.currentTimeMillis();
		DebugLog.perf("WnsServiceHost init cost=" + (et - st));
		
	}
	
	/**
	 * Consumes messages whose `what` is 12 by reporting `arg1` as a page exception and returning
	 * true. Every other message returns false and is broadcast to observers by `notifierCallback`.
	 */
	protected boolean dispatchMessage(Message msg) {
		if (msg.what == 12) {
			ReportManager.getInstance().reportPageException(msg.arg1);
			return true;
		}
		return false;
	}
	
	/** 准备Service */
	private void prepareService() {
		// Starting the service before binding keeps it running apart from this binding. A failed
		// start is only printed, so the bind that follows still runs.
		try {
			Intent service = new Intent();
			WnsClientLog.v("WnsClient", "Service Prepared Flag = " + service.getFlags());
			service.putExtra("onStartCommandReturn", startCommandReturn);
			service.setComponent(
				new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain")
			);
			ComponentName cn = Global.startService(service);
			WnsClientLog.v("WnsClient", "Service Prepared as <" + cn + "> with flag = " + service.getFlags());
			WnsClientLog.i("WnsClient", "Service prepared by startService(), and componentName is " + cn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns whether the bind was accepted, not whether the binder has arrived yet.
	 */
	public boolean start() {
		checkInitialized();
		return startWithCallback(false, null);
	}
	
	/**
	 * 通过远程服务去调用 UserCall
	 */
	private boolean startWithCallback(final boolean rebind, final ResultCallback callback) { 
		// `ok` stays false if `bindService` throws, so the callback then receives `SystemError`.
		boolean ok = false;
		long st = System.currentTimeMillis();
		try {
			ok = bindService(Reason.UserCall);
		} catch (Exception e) {
			WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :"+e.getMessage());
		}
		if (callback != null) { 
			callback.onResult(ok ? Result.Success : Result.SystemError);
		}
		long et = System.currentTimeMillis();
		DebugLog.perf("startService  cost="+(et-st));
		return ok;
	}
	
	/** 登出帐号 */
	public void logout() {	
		stopServiceByUser(true);
	}

	/**
	 * This overload always sends a logout first; only whether the process is killed varies.
	 */
	private void stopServiceByUser(boolean kill) {
		stopServiceByUser(true, kill);
	}
	
	/** 用户操作引起的 服务停止 */
	private void stopServiceByUser(boolean logout, boolean kill) {
		WnsClientLog.d("WnsClient", "Stop Service By User [ Logout = " + logout + ", Kill = " + kill + " ]");
	
		// `logoutRequest` fails every pending request with code 583 before queueing its own logout
		// task.
		if (logout) { 
		    logoutRequest(new RemoteRequest.LogoutRequest(-1L, null, true, true), null);
		 } 
		// Clearing this before disconnecting keeps `onServiceDisconnected` from scheduling a
		// rebind for a user-driven stop.
		shouldBind = false;
		disconnectWithReason(Reason.UserCall);
		if (kill) {
			killServiceProcess();
		}
	}
	
	/** 绑定服务 */
	private boolean bindService(Reason reason) {
		// Holds the same monitor as `onServiceConnected` and `disconnectWithReason`, so
		// `connecting` cannot change partway through a bind.
		synchronized (this) {
			WnsClientLog.w("WnsClient", "Service START for " + reason);
			// A bind already in flight counts as success. Repeated calls from `getServiceOrWait`
			// therefore do not start a second bind until `stopAndUnbindService` clears the flag.
			if (connecting) {
				WnsClientLog.w("WnsClient", "I'm Connecting now, Take it Easy, Man?"); 
				return true;
			}
			shouldBind = true;
			prepareService();
			// bindService
			Intent service = new Intent();
			service.setComponent(
				new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain")
			);
			boolean bound = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
			// Retries once after 100 ms. If both attempts fail, the service is stopped and, 200 ms
			// later on the main looper, `onServiceConnected` is called with a null binder, so
			// threads waiting on `bindLock` are woken instead of waiting out the full 20 s.
			if (!bound) {
				WnsClientLog.i("WnsClient", "bindService() first time failed!!");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				bound = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
				if (!bound) {
					WnsClientLog.i("WnsClient", "bindService() second time failed too!!");
					disconnectWithReason(Reason.SystemFatal);
					new Handler(Global.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							WnsClientLog.i("WnsClient", "bindService() twice failed , then inform the client by called onServiceConnected()");
							onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
						}
					}, 200);
					return false;
				}
			}
			WnsClientLog.i("WnsClient", "bindService() success!!");
			// `connecting` stays set until `stopAndUnbindService` or `onServiceConnected` clears
			// it.
			if (bound) {
				connecting = true;
			}
			return bound;
		}
	}
	
	/**
	 * Kills the pid that `setClientInfo` returned, after `ServiceLifecycle.beforeKill` has run.
	 */
	private void killServiceProcess() {
		WnsClientLog.e("WnsClient", "Service[" + servicePid + "] will be Terminated");
		ServiceLifecycle.beforeKill();
		android.os.Process.killProcess(servicePid);
	}
	
	/**
	 * Returns -1 while no binder is held, even if `servicePid` still holds an earlier value.
	 */
	public int getServicePid() {
		if (service != null) { 
			return servicePid; 
		}
		return -1;
	}
	
	/**
	 * Returns 0 when not connected or when the remote call throws `RemoteException`.
	 */
	public long getWid() {
		try {
			if (false) throw (RemoteException)null;
			if (service != null) {
				return service.getWid();
			}
		} catch (RemoteException e) {
		}
		return 0;
	}	
	
	/**
	 * Returns an empty string when not connected or when the remote call throws `RemoteException`.
	 */
	public String getStatus() {
		try {
			if (false) throw (RemoteException)null;
			if (service != null) {
				return service.getStatus();
			}
		} catch (RemoteException e) {
		}
		return "";
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (this) {
			try {
				WnsClientLog.e("WnsClient", "onServiceConnected, service=" + binder);
				if (connecting) {
					connecting = false;
				}
				service = IWnsService.Stub.asInterface(binder);
				if (!service.ping()) {
					WnsClientLog.w("WnsClient", "ping failed");
					disconnectWithReason(Reason.ClientError);
				}
				/** ipc client info */
				Bundle extras = new Bundle();
				// The service receives the client info and the notifier thread's `Messenger`. It
				// answers with its pid, and `Integer.MIN_VALUE` marks failure.
				extras.putParcelable("ipc.client.info", getClient());
				extras.putParcelable("ipc.client.notifier", notifierThread.getMessenger());
				servicePid = service.setClientInfo(extras);
				if (servicePid == Integer.MIN_VALUE) {
					WnsClientLog.w("WnsClient", "setClientInfo failed");
					disconnectWithReason(Reason.ClientError);
				} else {
					WnsClientLog.i("WnsClient", "Set Debug Server => " + debugServerIp);
					service.setExtra("wns.debug.ip", debugServerIp);
					// `background` stays null until the first foreground change, so the idle state
					// is forwarded only once it is known. `setExtraParam` posts to the invoker
					// thread and does not wait here.
					if (background != null) {
						WnsClientLog.i("WnsClient", "Set background => " + background);
						setExtraParam("idle.timespan", String.valueOf(background));
					}
				}
			} catch (Exception e) {
				WnsClientLog.w("WnsClient", "", e);
				disconnectWithReason(Reason.ClientError);
			}
			if (service != null) {
				WnsClientLog.e("WnsClient", "onServiceConnected got a binder");
			}
			// Wakes every `getServiceOrWait` caller whether or not the connection worked; each
			// caller then checks `service` again.
			synchronized (bindLock) {
				bindLock.notifyAll();
			}
		}
	}	
	/**
	 * 断开连接并停止服务
	 */
	private void disconnectWithReason(Reason reason) {
		synchronized (this) {
			try {
				WnsClientLog.w("WnsClient", "Service STOP for " + reason);
				// Exceptions are printed and swallowed, so callers carry on with `service` left
				// null.
				stopAndUnbindService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Each step catches its own exception, so a failed unbind does not skip `stopService`, and
	 * `service` always ends null.
	 */
	private void stopAndUnbindService() {
		WnsClientLog.w("WnsClient", "stopAndUnbindService now");
		// Clears connecting so the next bindService call can start a fresh bind.
		connecting = false;
		try {
			Global.unbindService(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent();
			intent.setComponent(
				new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain")
			);
			Global.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		service = null;
	}
	/**
	 * 重新启动服务
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (this) {
			disconnectCount ++;
			disconnectWithReason(Reason.Disconnect);
			// The rebind runs at the front of the timeout thread's queue. It first fails invalid
			// pending requests with code 528, then pauses 500 ms; that pause also delays any
			// timeouts due on that thread.
			if (shouldBind) {			
				timeoutThread.getHandler().postAtFrontOfQueue(new Runnable() {
					public void run() {
						cancelRequestsMatching(528);
						try {
							Thread.sleep(500);//休眠500ms
						} catch (InterruptedException e) {
						}
						if(disconnectCount < 3){
							try {								 
								bindService(Reason.Restart);
							} catch (Exception e) {
								WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :"+e.getMessage());
							}
						}
					}
				});
			}
		}
	}	
	public boolean isConnected() {
		return service != null;
	}	
	/**
	 * 等待服务绑定完成
	 */
	public IWnsService getServiceOrWait() {
		// Blocks the calling thread, normally the invoker thread, until a binder arrives, the
		// clear-data branch breaks out, or 100 attempts pass. Each accepted bind waits up to 20 s
		// on `bindLock`. `bindWaitTimeCost` counts a budget down by 20 s per attempt; when it runs
		// out, the service is unbound and the budget grows.
		if (service == null) {
			// The budget starts from the limit loaded by the previous call, 20 s the first time,
			// because the `Option` values are only read on the next two lines.
			long bindWaitTimeCost = bindWaitMin;
			long start = System.currentTimeMillis();
			bindWaitMin = Option.getLong("BindWaitTimeMin", 20 * 1000);
			bindWaitMax = Option.getLong("BindWaitTimeMax", 120 * 1000);
			// 每次解绑重试后等待上限增加20秒
			long waitLimit = bindWaitTimeCost;
			boolean bound = false;
			for (int retry = 0; service == null && retry < 100; retry++) { 
			try {
					if (bound) {
						bindWaitTimeCost -= 20 * 1000;
						if (bindWaitTimeCost <= 0) {
							// With limits of 20 s and 120 s and no connection, budgets of 20, 40,
							// 60, 80, 100 and 120 s give 1+2+3+4+5+6 = 21 waits, with an unbind
							// between budgets. When the 120 s budget runs out, the else branch is
							// taken. If max is below min, the unbind branch is always taken and
							// only the 100-attempt cap ends the loop.
							if (waitLimit < bindWaitMax || bindWaitMax < bindWaitMin) {
								WnsClientLog.w("WnsClient", "stop and unbind service ,wait time = " + waitLimit);
								stopAndUnbindService();
								waitLimit += 20 * 1000;
								bindWaitTimeCost = waitLimit;
							} else {
								// 提示清除用户缓存
								WnsClientLog.w("WnsClient", "post delay to clean app user data");
								// 10 s later on the main thread, this clears the app's user data
								// on API 19 and above, or shows a restart dialog below that. The
								// loop is then left with `service` still null.
								mainHandler.postDelayed(new Runnable() {
									@SuppressLint("NewApi")
									@Override
									public void run() {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											WnsClientLog.w("WnsClient", "clean app user data to force stop app");
											ActivityManager mgr = (ActivityManager) Global.getApplicationContext().getSystemService(android.app.Service.ACTIVITY_SERVICE);
											mgr.clearApplicationUserData();
										} else {
											WnsClientLog.w("WnsClient", "warn user to restart device");
											Global.getGlobalListener().showDialog("提示", "异常情况导致应用无法正常启动，请尝试重启手机解决问题");
										}
									}
								}, 10 * 1000);
								break;
							}
						}
					}
					// While a bind is in flight this returns true at once, so later attempts
					// within a budget only wait again. A refused bind sleeps 1 s and, leaving
					// `bound` false, spends no budget.
					bound = bindService(Reason.Restart);
					if (bound) {
						synchronized (bindLock) {
							try {
								bindLock.wait(20 * 1000);
							} catch (InterruptedException e) {
							}
						}
					} else {
						SystemClock.sleep(1000);
					}
				} catch (Exception e) {
					WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :"+e.getMessage());
					// Any exception backs off 5 s; the attempt still counts toward the 100.
					SystemClock.sleep(5000);
				}
			}			
			// report bind timeout
			long end = System.currentTimeMillis();
			// Runs whenever `service` was null on entry, so a late success is also reported, with
			// code 0. `latest` ends as the key of the last entry iterated, or 10000 when
			// `fetchServiceMap` returns null, as it does while not connected.
			Map<Long, String> services = fetchServiceMap();
			long latest = 10 * 1000;
			if (services != null) {
				for (Map.Entry<Long, String> entry : services.entrySet()) {
					latest = entry.getKey();
				}
			}
			ReportEvent event = ReportManager.getInstance().obtainEvent();
			event.put(9, latest);
			event.put(10, "wns.bind.fail");
			long duration = end - start;
			event.put(12, duration);
			int code = 0;
			if (service == null) {
				// 603 is used only when the app is known to be in the foreground; an unknown or
				// background state gives 602.
				if (background != null && !background) {
					code = 603;
				} else {
					code = 602;
				}
			}
			event.put(11, code);
			ReportManager.getInstance().report(event);
			WnsClientLog.i("WnsClient", "wns.bind.fail report to mm , errCode = " + code);
		}
		return service;
	}
	
	protected void postToInvoker(Runnable run) {
		// Posts run one after another on the handler's looper thread, so a task blocked in
		// `getServiceOrWait` delays every later post.
		invokerThread.getHandler().post(run);
	}

	/**
	 * 发往服务的请求任务，同时负责超时监控
	 */
	protected class RequestTask extends RequestHolder implements Runnable {
		/** 功能ID标识号 */
		int commandId;
		private RemoteRequest request; 	
		private RemoteCallback.BaseCallback callback;
		private long timeout = 150 * 1000;//请求超时时间 2.5分钟
		protected volatile boolean cancelled = false;
		protected volatile boolean invalid = false;
		/**
		 * Passed to `onFailure` on timeout. `cancelRequests` and `cancelRequestsMatching`
		 * overwrite it before running the task.
		 */
		public int resultCode = 528;
		/**服务调用的序列号 可用用进行唯一标识*/
		int sequenceId = sequence.incrementAndGet();


		public RequestTask(int commadnId, RemoteRequest request, 
				RemoteCallback.BaseCallback callback, long timeout) {
			setCommandId(commadnId);
			setRequest(request);
			setCallback(callback);
			setTimeout(timeout);
			cancel(false);
			// Stamps the request with this task's `sequenceId`, the same key used in
			// `pendingRequestMap`.
			if (request != null) {
				request.setSeqNo(sequenceId);
			}
		}
		
		public RequestTask(int commadnId, RemoteRequest request, RemoteCallback.BaseCallback callback) {
			this(commadnId, request, callback, 150 * 1000);
		}
		
		/**
		 * Tasks without a callback get no timeout and are not tracked. Every task, tracked or not,
		 * is posted to the invoker thread.
		 */
		public void send() {
			disconnectCount = 0;
			if (getCallback() != null) {
				addPendingRequest(this);
			}
			postToInvoker(new RequestRunner(this));
		}

		@Override
		public void onResponse(Bundle data) {
			try {
				synchronized (this) {//防止超时被cancel还走 onResponse
					RemoteCallback.BaseCallback callback = getCallback();
					if (callback != null && !isCancelled()) {
						// The callback's return value decides completion. True cancels and
						// unregisters the task; false leaves it pending for more responses until
						// it times out.
						cancel(callback.onResponse(this.request, data));
					}
				}
			} catch (Exception e) {
				WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
			}
		}

		/**
		 * Timeout Monitor call 
		 */
		@Override
		public void run() {
			// Shares the task's monitor with `onResponse`, so a timeout and a response never run
			// the callback at the same time. The callback is read before `cancel(true)` clears the
			// field, so `onFailure` still reaches it, and later responses see the task cancelled
			// and are dropped.
			synchronized (this) {
					RemoteCallback.BaseCallback callback = getCallback();
					if (callback != null && !isCancelled()) {
						cancel(true);
						callback.onFailure(this.request, this.resultCode);
					}
			}
		}
		
		public final RemoteRequest getRequest() {
			return request;
		}

		public final void setRequest(RemoteRequest request) {
			this.request = request;
		}

		public final RemoteCallback.BaseCallback getCallback() {
			return callback;
		}

		public final void setCallback(RemoteCallback.BaseCallback callback) {
			this.callback = callback;
		}
		
		public final void setCommandId(int commandId) {
			this.commandId = commandId;
		}

		public void setTimeout(long timeout) {
			this.timeout = timeout;
		}
		
		public long getTimeout() {
			return this.timeout;
		}
		
		public boolean isCancelled() {
			synchronized (this) {
				return this.cancelled;
			}
		}

		public void cancel(boolean cancel) {
			// An unchanged value returns at once. Changing to true removes the task from
			// `pendingRequests`, its scheduled timeout and `pendingRequestMap`, and drops the
			// callback.
			if (this.cancelled == cancel) return;
			synchronized (this) {
				this.cancelled = cancel;
			}
			if (cancel) {
				removePendingRequest(this);
				removeRequest(sequenceId);
			}
			if (cancel) {
				setCallback((RemoteCallback.BaseCallback)null);
			}
		}
		
		public boolean isInvalid() {
			return this.invalid;
		}
		
		public void setInvalid(boolean invalid) {
			this.invalid = invalid;
		}
	}
	
	private void addPendingRequest(RequestTask task) {
		if (task.getTimeout() > 1) {
			// The task is both the runnable and the token, so `removeCallbacks(task, task)` later
			// drops only this task's timeout. For example, the default 150000 ms fires `run` 150 s
			// of uptime after `send`. A timeout of 0 or 1 is never scheduled, but the task is
			// still tracked.
			timeoutThread.getHandler().postAtTime(task, task, SystemClock.uptimeMillis() + task.getTimeout());
		}
		synchronized (pendingRequests) {
			pendingRequests.add(task);
		}
	}
	
	private void removePendingRequest(RequestTask task) {
		synchronized (pendingRequests) {
			timeoutThread.getHandler().removeCallbacks(task, task);
			pendingRequests.remove(task);
		}
	}	
	public void cancelRequests(int resultCode) {
		Set toCancel = null;
		// Copies and clears the set under the lock, then fails each task outside it, so callbacks
		// run on the caller's thread without holding `pendingRequests`.
		synchronized (pendingRequests) {
			toCancel = new HashSet<RequestTask>(pendingRequests);
			pendingRequests.clear();
		}
		if (toCancel != null) { 
			for (Object r : toCancel) {
				RequestTask task = (RequestTask)r;
				timeoutThread.getHandler().removeCallbacks(task, task);
				task.resultCode = resultCode;
				task.run();
			}
		}
	}
	
	private void cancelRequestsMatching(int resultCode) {
		Set<RequestTask> toCancel = null;
		synchronized (pendingRequests) {
			toCancel = new HashSet<RequestTask>();
			Iterator<RequestTask> iterator = pendingRequests.iterator();
			while (iterator.hasNext()) {
				RequestTask task = iterator.next();
				// Only tasks flagged through `setInvalid` are failed; the others keep their place
				// and their timeouts.
				if (task.isInvalid()) {
					toCancel.add(task);
					iterator.remove();
				}
			}
		}
		if (toCancel != null) { 
			for (RequestTask task : toCancel) {
				timeoutThread.getHandler().removeCallbacks(task, task);
				task.resultCode = resultCode;
				task.run();
			}
		}
	}
	
	protected void sendBindRequest(RemoteRequest.BindRequest request, RemoteCallback.BaseCallback callback) {
		new RequestTask(4, request, callback).send();
	}

	public void sendRequest2(RemoteRequest.StringRequest request, 
			RemoteCallback.BaseCallback callback) {		
		new RequestTask(12, request, callback).send();
	}
	/**
	 *  发送数据到远端
	 * @param request	请求数据封装类
	 * @param callback 回调接口
	 */
	protected int sendRequestWithId(RemoteRequest.TransferRequest request, 
			RemoteCallback.TransferCallback callback) {
		// The task timeout is the request's own timeout plus 90 s; for example, 30000 ms becomes
		// 120000 ms. The task is sent first and only then stored under its `sequenceId`;
		// `cancel(true)` removes it from the map.
		RequestTask task = new RequestTask(5, request, callback, request.getTimeout() + 90 * 1000);
		task.send();
		int sequenceId = task.sequenceId;
		pendingRequestMap.put(sequenceId, task);
		return sequenceId;
	}
	
	/**
	 * 完成一次调用，取消对应的请求任务
	 */
	protected void completeRequest(int requestId) {
		// Ids that are unknown or already completed are ignored.
		RequestTask task = (RequestTask)pendingRequestMap.get(requestId);
		if (task != null) {
			task.cancel(true);
		}
	}
	
	protected void removeRequest(int requestId) {
		pendingRequestMap.remove(requestId);
	}
	
	/**
	 * 命令请求转发
	 * @param request	请求封装
	 * @param callback	回调接口
	 */
	public void sendCommand(RemoteRequest.CommandRequest request,
			RemoteCallback.CommandCallback callback) {
		new RequestTask(8, request, callback).send();
	}
	
	/**
	 * 注销帐号
	 * @param request 注销请求
	 * @param callback  注销回调
	 */
	public void logoutRequest(RemoteRequest.LogoutRequest request, 
			RemoteCallback.LogoutCallback callback) {
		WnsClientLog.w("WnsClient", "Clear All Pendin' Request For LOGOUT");
		//清除全部请求
		cancelRequests(583);
		long timeout = request.isSync() ? 20000 : 15000;
		new RequestTask(6, request, callback, timeout).send();
	}	
	
	public Map fetchServiceMap() {
		// Returns null when not connected, on a `RemoteException`, or when a `ClassCastException`
		// is thrown.
		if (isConnected()) {
			try {
				if (false) throw (RemoteException)null;
					return service.getServiceMap();
			} catch (RemoteException e) {
			} catch (ClassCastException e) {
				WnsClientLog.e("WnsClient", "Cannot use the Map", e);
			}
		}
		return null;
	}
	/**
	 * 服务参数数值设置
	 * @param key	服务设置KEY
	 * @param value	服务设置VALUE
	 */
	public void setExtraParam(final String key, final String value) {
		// Only the time to post is measured. The remote call runs later on the invoker thread,
		// where `getServiceOrWait` may block while binding.
		long go = System.currentTimeMillis();
		postToInvoker(new RemoteTask() {
			@Override
			public void execute() {
				IWnsService service = getServiceOrWait();
				if (service != null) {
					service.setExtra(key, value);
				}
			}
		});
		long come = System.currentTimeMillis();
		DebugLog.perf("setExtraParams cost="+(come-go));
	}
	
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
	/**
	 * On `DeadObjectException` the task disconnects with `RemoteDead` and runs itself again from
	 * the start, so an `execute` that calls `getServiceOrWait`, as `setExtraParam`'s does, begins
	 * a new bind.
	 */
	protected abstract class RemoteTask implements Runnable {

		@Override
		public void run() {
			try {
				if (false) throw (DeadObjectException)null;
				execute();
			} catch (DeadObjectException e) {
				disconnectWithReason(Reason.RemoteDead);
				this.run();
			} catch (RemoteException e) {
				WnsClientLog.e("WnsClient", "Remote Code Exception : ", e);
			}
		}
		public abstract void execute();

	}
	
	/**
	 * 显示测试环境提示信息
	 */
	private void showTestToast(){
		if(TextUtils.isEmpty(debugServerIp))
			return;
		Toast toast = Toast.makeText(Global.getContext(), "正在使用测试环境", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	public void setDebugServer(String ip) {
		// A null or empty address is stored without showing the toast.
		debugServerIp = ip;
		showTestToast();
	}
	
	private void checkInitialized() {
		if (!initialized) 
			throw new IllegalStateException("call WnsService.initWnsWithAppInfo(...) " +
					"to initialize wns first");
	}
	
	/**
	 * Counts nested foreground holders: two calls with true go 0→1 (foreground dispatched) and 1→2
	 * (nothing); two with false go 2→1 and 1→0 (background dispatched). `silently` still changes
	 * the count but skips the dispatch.
	 */
	protected void onForegroundChanged(boolean foreground, boolean silently) {
		if (foreground) {
			int previousCount = foregroundCount ++;
			if (previousCount == 0 && !silently) {
				dispatchEnterForeground();
			}
		} else {
			if ((--foregroundCount) == 0 && !silently) {
				dispatchEnterBackground();
			}
		}
	}
	
	private void dispatchEnterForeground() {
		WnsClientLog.w("WnsClient", "dispatchApplicationEnterForeground");
		setBackground(false);
	}

	private void dispatchEnterBackground() {
		WnsClientLog.w("WnsClient", "dispatchApplicationEnterBackground");
		setBackground(true);
	}
	
	protected void setBackground(boolean flag) {
			// Stores the flag so `onServiceConnected` can replay it on later connections, and
			// forwards it now under `idle.timespan` as the string true or false.
			background = flag;
			setExtraParam("idle.timespan", String.valueOf(background));
	}
	
	protected boolean isActivityChangingConfig(Activity inActivity) {
		// Before API 11 the changing-configurations bitmask is checked for any set bit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return inActivity.isChangingConfigurations();
		} else {
			return inActivity.getChangingConfigurations() != 0;
		}
	}
}
