/*
 * Holds one user's session and runs its login and requests on a single invoker thread.
 * Construction posts OPEN_SESSION there; ensureLogin opens the heartbeat session if needed and,
 * without a valid B2 ticket, sends a B2 request and blocks on loginLock until B2LoginCallback
 * calls onB2LoginEnd or 90 seconds pass. Bind and push-register requests come through post
 * methods, ensure login first, and refuse overlap through flags that their callbacks clear.
 * toString and restore share the semicolon-separated form used to persist and recover users.
 */
package ralraro.biz;

import ralraro.config.ConfigManager;
import ralraro.b2.B2Session;
import ralraro.heartbeat.HeartbeatManager;
import ralraro.log.WnsLogger;
import ralraro.request.B2TicketRequest;
import ralraro.request.BindUidRequest;
import ralraro.request.PushRegisterRequest;
import ralraro.session.HeartbeatReporter;
import ralraro.thread.HandlerThreadWrapper;

import PUSHAPI.STMsg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.data.WnsConst;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.data.BindResult;
import com.tencent.wns.ipc.data.PushRegisterResult;
import com.tencent.wns.ipc.data.TransferArgs;
import com.tencent.wns.service.PushDelivery;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsGlobal;

import java.util.List;

/**
 * Wns 用户会话
 */
public class BizServant {

	static enum LoginState {NotDone, Doing, Success, Failed}

	//////////////////////////////////////////////////////////////////
	/// 实例属性
	protected String logTag = "Biz.X";
	protected WnsBinder wnsService;
	protected volatile boolean pushEnabled = false;
	protected long uin = 0;

	protected volatile boolean valid = false;

	// 上次 B2 登录返回 2103 的时间，之后一分钟内不再申请 B2
	volatile long lastErrorTime = -60 * 1000;

	/**
	 * Set by onB2LoginEnd; ensureLogin clears it before sending the request and checks it before
	 * waiting, so a callback that arrives first lets ensureLogin skip the wait.
	 */
	protected volatile boolean b2LoginDone = false;
	/**
	 * Each flag is set while a bind or push-register request is in flight and makes a second one
	 * fail at once with 605; the matching callback or an early failure path clears it.
	 */
	volatile boolean bindPending, pushRegistering;
	protected volatile LoginState loginState = LoginState.NotDone;
	protected final Object loginLock = new Object();
	/**
	 * Must be declared before bizInvoker, whose initializer hands it to the invoker thread; field
	 * initializers run in declaration order.
	 */
	protected Handler.Callback handlerCallback = new MessageHandler(this);

	protected volatile boolean closed = false;
	protected HandlerThreadWrapper bizInvoker  = new HandlerThreadWrapper("Wns.Account.Invoker", false, 0, handlerCallback);

	private BizServant(WnsBinder wnsService, long uin, boolean pushEnabled, boolean valid) {
		setService(wnsService);
		setUin(uin);
		this.pushEnabled = pushEnabled;
		this.valid = valid;
		init();
	}

	/**
	 * valid is true only if restore parsed a uin above zero.
	 */
	public BizServant(WnsBinder wnsService, String[] serializedParts) {
		setService(wnsService);
		valid = restore(serializedParts);
		init();
	}

	public BizServant(WnsBinder wnsService, long uin, boolean pushEnabled) {
		this(wnsService, uin, pushEnabled, false);
	}

	private void init() {
        postOpenSession();
	}

	public static volatile boolean hasRun;

	/**
	 * hasRun is static, so the first call across all instances sends command 1 and later calls
	 * send 2.
	 */
	public boolean initSession() {
		// 首次调用与之后的调用发送不同的心跳命令
		byte cmd = hasRun ? (byte) 2 : (byte) 1;
		synchronized (BizServant.class) {
			hasRun = true;
		}
		return sendCommand(cmd);
	}

	/**
	 * Returns false without sending once closed; otherwise returns what HeartbeatManager reports,
	 * given the invoker's handler and this servant.
	 */
	public boolean sendCommand(byte commnadState) {
		if (closed)
			return false;
		return HeartbeatManager.getInstance().sendHeartbeat(commnadState, bizInvoker.getHandler(), this);
	}
	public void setService(WnsBinder wnsService) {
		this.wnsService = wnsService;
	}

	/**
	 * 登出该用户
	 *
	 * @param logoutServer 是否通知服务端下线
	 */
	public void logout(boolean logoutServer) {
		WnsConst.BusinessType businessType = WnsGlobal.getInstance().getBusinessType();
		WnsLogger.info(logTag, "Logout of " + getUin() + ", tellServer = " + logoutServer + ", businessType="+businessType);
        if (businessType == null) {
            throw new RuntimeException("must set businessType");
        }
		switch (businessType) {
			case IM:
				HeartbeatReporter.getInstance().logout(getUin(), logoutServer, true);
				break;
            case SIMPLE:
				HeartbeatReporter.getInstance().logout(getUin(), logoutServer, true);
                break;
			default:
				WnsLogger.error(logTag, "unknown business type");
				break;
		}
	}

	/**
	 * 真正开始登录操作
	 */
	public void postOpenSession() {
		// Login runs later on the invoker thread, not in the constructor's caller.
		bizInvoker.getHandler().sendEmptyMessage(MessageHandler.OPEN_SESSION);
	}

	/**
	 * 登录：必须在 invoker 线程上执行
	 */
	public boolean ensureLogin() {

		if (closed) return false;

		// Throws IllegalStateException off the invoker thread, because the wait below would
		// otherwise block whichever thread called in.
		checkOnInvokerThread();

		// 会话未打开时先打开
		if (!HeartbeatReporter.getInstance().isSessionOpened()) {
			WnsLogger.info(logTag, "BEGIN OpenSession For It's not opened");
			HeartbeatReporter.getInstance().openSession(getUin());
		}

		//查询登录状态
		if (B2Session.hasValidB2(String.valueOf(getUin()), getUin())) {
			return true;
		}

		WnsLogger.warn(logTag, "BEGIN B2Login for <" + uin + "> ...");

		//申请B2
		b2LoginDone = false;
		// If lastErrorTime is under a minute old this call sleeps first, so ensureLogin can block
		// up to one minute here plus 90 seconds below.
		requestB2Ticket(getUin());

		//等待B2Login回调
		if (!b2LoginDone) {
			synchronized (loginLock) {
				try {
					// Woken by onB2LoginEnd's notifyAll or gives up after 90 seconds; an interrupt
					// also ends the wait, and the check below decides the result either way.
					loginLock.wait(90 * 1000L);
				} catch (InterruptedException ignored) {
				}
			}
		} else {
			WnsLogger.warn(logTag, "B2Login Lock Detected, Callback got before Call");
		}

		//登录成功
		if (B2Session.hasValidB2(String.valueOf(getUin()), getUin())) {
			return true;
		}
		return false;
	}

	/**
	 * 申请 B2 票据，必须在 invoker 线程上执行
	 */
	private void requestB2Ticket(long uin) {
		checkOnInvokerThread();
		// 距上次 2103 错误不足一分钟时，等到满一分钟再申请
		if (System.currentTimeMillis() - lastErrorTime < 60 * 1000L) {
			try {
				Thread.sleep(60 * 1000L - System.currentTimeMillis() + lastErrorTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int requestTimeOut = (int) ConfigManager.getInstance().getConfigStore().getLong("RequestTimeout", 60000L);
		B2TicketRequest req = new B2TicketRequest(uin, null);
		req.setTimeout(requestTimeOut);
		req.setCallback(new B2LoginCallback(this));
		HeartbeatReporter.getInstance().sendRequest(req);
	}

	/**
	 * 从序列化字符串还原用户
	 */
	public static BizServant recover(WnsBinder wnsService, String serializedString) {
		// Returns null when the string is null or the constructor throws; a string that parses
		// badly still yields a servant, with valid false.
		BizServant ret = null;
		try {
			String[] parts = serializedString.split(";");
			ret = new BizServant(wnsService, parts);
		} catch (Exception e) {
			WnsLogger.warn("AbstractBizServant", "BizServant Recovery Failed", e);
		}
		return ret;
	}

	public static BizServant create(WnsBinder wnsService, long uin, boolean pushEnabled) {
		return new BizServant(wnsService, uin, pushEnabled);
	}

	/**
	 * 还原用户
	 *
	 * @return 是否成功
	 */
	public boolean restore(String[] parts) {
		// Parts are uin;uid;pushEnabled;pushToken, the order toString writes, with the token
		// optional. Fields set before a failure keep their values, and SessionInfo is static, so
		// recovering a user overwrites the shared uid and token.
		boolean ret = false;
		try {
			setUin(Long.valueOf(parts[0]));
			SessionInfo.uid = parts[1];
			// Boolean.valueOf gives false for anything but "true" in any letter case, so a bad
			// flag does not throw.
			pushEnabled = Boolean.valueOf(parts[2]);
			if (parts.length > 3) SessionInfo.pushToken = parts[3];
			ret = getUin() > 0;
		} catch (Exception e) {
			WnsLogger.warn(logTag, "BizServant Recovery Failed", e);
		}
		return ret;
	}

	/**
	 * 是否开启推送
	 */
	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled, int error) {
		synchronized (this) {
			this.pushEnabled = pushEnabled;
		}
	}

	/**
	 * Token 校验，目前总是视为可用
	 *
	 * @return 是否可用
	 */
	public static boolean checkToken(String pushToken) {
		return true;
	}

	/**
	 * 用户是否已被销毁
	 */
	public boolean isClosed() {
		return false;
	}

	/**
	 * 获得用户 uin
	 */
	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
        // logTag follows the uin, e.g. uin 12345 gives "Biz.12345", so log lines after setUin
        // carry the new value.
        logTag = "Biz." + getUin();
	}

	@Override
	public String toString() {
		// Example: uin 12345, empty uid, push on and token tok give "12345;;true;tok;"; split(";")
		// drops the trailing empty string and restore gets four parts back.
		return "" + uin + ";" + (SessionInfo.uid == null ? "" : SessionInfo.uid) + ";" + pushEnabled + ";" + SessionInfo.pushToken + ";";
	}

	/********* 用户操作与业务逻辑 ***********/

	/**
	 * 处理各种请求，必须在invoker线程上执行，然后该线程调用回调
	 */
	public void postBindMessage(final String uid, boolean bind, RemoteCallback cb) {
		// The bundle keys cmd and uid must match what MessageHandler reads for SET_BIND; the
		// callback travels as msg.obj.
		final Bundle data = new Bundle();
		data.putString("cmd", bind ? "wnscloud.bind" : "wnscloud.unbind");
		data.putString("uid", uid);

		Message msg = bizInvoker.getHandler().obtainMessage(MessageHandler.SET_BIND, cb);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void postPushEnable(final boolean enable, RemoteCallback cb) {
		final Bundle data = new Bundle();
		data.putBoolean("push_enable", enable);

		Message msg = bizInvoker.getHandler().obtainMessage(MessageHandler.SET_PUSH_ENABLE, cb);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void postTransfer(TransferArgs request, RemoteCallback cb) {
		// Posted as a Runnable rather than a message, so MessageHandler is not involved;
		// TransferTask runs on the invoker thread and calls ensureLogin itself.
		bizInvoker.getHandler().post(new TransferTask(this, cb, request));
	}

	/**
	 * 处理 Bind 请求，必须在 invoker 线程上执行
	 */
	void doBind(final String cmd, final String accountId, final RemoteCallback cb) {
		checkOnInvokerThread();
		// A bind already in flight makes this one fail with 605 without touching the flag the
		// first request owns.
		if (bindPending) {
			WnsBinder.sendResult(new BindResult(), 605, 0, WnsError.getErrorMessage(605), cb);
			return;
		}
		bindPending = true;
		// ensureLogin may block this thread for up to about two and a half minutes; on failure the
		// flag is cleared and 520 reported.
		if (!ensureLogin()) {
			bindPending = false;
			WnsBinder.sendResult(new BindResult(), 520, 0, WnsError.getErrorMessage(520), cb);
			return;
		}
		int requestTimeOut = (int) ConfigManager.getInstance().getConfigStore().getLong("RequestTimeout", 60000L);
		BindUidRequest req = new BindUidRequest(getUin(), accountId, cmd, requestTimeOut);
		req.setPriority((byte) 5);
		// SessionInfo.uid is changed and persisted before the request is sent, whatever the server
		// later answers; command strings other than bind and unbind leave it unchanged.
		if ("wnscloud.bind".equals(cmd)) {
			SessionInfo.uid = accountId;
		} else if ("wnscloud.unbind".equals(cmd)) {
			SessionInfo.uid = "";
		}	
		wnsService.saveServants();
		req.setCallback(new BindCallback(this, cb));

		// When sendRequest returns false this path clears the flag and reports 605 itself.
		if (!HeartbeatReporter.getInstance().sendRequest(req)) {
			bindPending = false;
			WnsBinder.sendResult(new BindResult(), 605, 0, WnsError.getErrorMessage(605), cb);
			return;
		}
	}

	/**
	 * 处理 RegisterPush 请求，必须在 invoker 线程上执行
	 */
	final void doPushRegister(final boolean enable, final RemoteCallback cb) {
		checkOnInvokerThread();

		if (pushRegistering) {
			WnsBinder.sendResult(new PushRegisterResult(), 605, 0, WnsError.getErrorMessage(605), cb);
			return;
		}
		pushRegistering = true;

		if (!ensureLogin()) {
			pushRegistering = false;
			WnsBinder.sendResult(new PushRegisterResult(), 520, 0, WnsError.getErrorMessage(520), cb);
			return;
		}
        int requestTimeOut = (int) ConfigManager.getInstance().getConfigStore().getLong("RequestTimeout", 60000L);
		PushRegisterRequest req = new PushRegisterRequest(getUin(), enable, 0, null, (short) 0, SessionInfo.uid);
        req.setTimeout(requestTimeOut);
		req.setPriority((byte) 5);
		// The requested enable value goes to the callback, which applies it to pushEnabled only on
		// success.
		req.setCallback(new PushRegisterCallback(this, enable, cb));
		if (!HeartbeatReporter.getInstance().sendRequest(req)) {
			pushRegistering = false;
			WnsBinder.sendResult(new PushRegisterResult(), 605, 0, WnsError.getErrorMessage(605), cb);
			return;
		}
	}

	private void checkOnInvokerThread() {
		if (Thread.currentThread() != bizInvoker.getThread()) {
			IllegalStateException e = new IllegalStateException("must run on bizInvoker thread");
            WnsLogger.warn(logTag, "", e);
			throw e;
		}
	}

	/********* IBackgroundManager ***********/
	public void onStatus(int rawStatus, byte clientStatus) {
		if (closed) return;
	}

    public void heartbeatLogin() {
        WnsLogger.info(logTag, "heartbeat to update login state");
       sendCommand((byte) 7);
    }

	public void heartbeatForeground() {
		WnsLogger.info(logTag, "heartbeat to notify entering foreground");
		sendCommand((byte) 5);
	}

	public void heartbeatBackground() {
		WnsLogger.info(logTag, "heartbeat to notify entering background");
		sendCommand((byte) 6);
	}

	/**
	 * B2登录完毕回调
	 */
	public boolean onB2LoginEnd(int pRetCode) {
		if (closed) return true;
		WnsLogger.info(logTag, "END B2Login of " + getUin() + ", ret = " + pRetCode);
		// Set before notifyAll so a thread that has not yet reached its wait sees it and skips
		// waiting.
		b2LoginDone = true;
		synchronized (loginLock) {
			loginLock.notifyAll();
		}
		return true;
	}

	/**
	 * 将 push 中的消息投递到用户的应用
	 *
	 * @return 投递是否成功
	 */
	public boolean pushMessages(List msgs) {
		if (closed) return false;
		if (!isPushEnabled()) return false;
		// A null or empty list returns false, as do a closed servant and disabled push.
		int successCnt = msgs == null ? 0 : msgs.size();
		if (successCnt < 1) return false;

		PushData[] pushDataList = new PushData[successCnt];
		for (int i = 0; i < successCnt; i++) {
			pushDataList[i] = PushData.create();
			// Each element must be an STMsg; anything else throws ClassCastException before
			// anything is delivered.
			pushDataList[i].setData(((STMsg) msgs.get(i)).data);
			pushDataList[i].setMsgTag(((STMsg) msgs.get(i)).msgTag);
		}

		PushDelivery.deliver(pushDataList);
		return true;
	}
}
