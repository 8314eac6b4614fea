/*
 * Runs one client session to a server endpoint: it opens a TCP or HTTP connection chosen by the
 * profile's protocol, connects, sends a handshake, and then forwards queued requests. Public calls
 * such as start, handleRequest, probe and sendDisconnect post numbered messages through the
 * connection, which hands them back to onEvent (1 connect, 2 send one request, 3 collect timeouts,
 * 4 disconnect). Connection callbacks move the state field from 1 (set by start) to 2 after a
 * successful handshake, or back to 0 on failure, and report each outcome to the PendingTask
 * singleton. Incoming bytes pass through RecvBuffer into SessionRecvAdapter and the RequestQueue,
 * and the queue sends back through SessionSendAdapter into handleRequest. Nothing can be posted
 * until start has created a connection, because postMessage fails while connection is null.
 */
package ralraro.session;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCmdHandShakeRsp;
import QMF_SERVICE.WnsIpInfo;

import ralraro.config.ConfigManager;
import ralraro.config.NetType;
import ralraro.config.NetworkDefaults;
import ralraro.config.ServerAddress;
import ralraro.device.WupCodec;
import ralraro.log.DiagnosticLog;
import ralraro.log.WnsLogger;
import ralraro.network.CarrierType;
import ralraro.network.NetworkUtil;
import ralraro.network.WifiAccessPoint;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;
import ralraro.request.BaseRequest;
import ralraro.request.HandshakeRequest;
import ralraro.request.RecvCallback;
import ralraro.request.RequestQueue;
import ralraro.request.SendCallback;

import com.tencent.base.Global;
import com.tencent.wns.network.Connection;
import com.tencent.wns.network.ConnectionCallback;
import com.tencent.wns.network.DnsResolver;
import com.tencent.wns.network.HttpConnection;
import com.tencent.wns.network.TcpConnection;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsGlobal;

import java.util.regex.PatternSyntaxException;

public class Session
  implements Listener, ConnectionCallback
{
  private static final String TAG = "Session";
  /**
   * Package-visible so SessionSendAdapter can read it; stays null until start builds one and
   * becomes null again after close or closeWithReason.
   */
  Connection connection = null;
  /**
   * Endpoint in use; its protocol (1 builds a TcpConnection, 2 an HttpConnection) selects the
   * connection class, and its type goes into the handshake and the connect report.
   */
  private ProxyEndpoint serverProfile = null;
  /**
   * Set only when the handshake answer names an IP other than serverProfile's source IP.
   */
  private ProxyEndpoint redirectProfile = null;
  /**
   * Passed into every handshake request; start forces it to false for profile types 7 and 8.
   */
  private boolean allowRetry = true;
  /**
   * Package-visible because SessionRecvAdapter hands received packets straight to this queue.
   */
  RequestQueue requestQueue = null;
  private RecvBuffer recvBuffer = null;
  private long requestId = 0L;
  /**
   * Read timeouts since the last packet; SessionRecvAdapter resets it on each packet, and
   * checkReadTimeout resets it after forcing a reconnect.
   */
  int timeoutCount = 0;
  private long connectStartTime = 0L;
  /**
   * 0 idle or failed, 1 connecting and handshaking (set by start), 2 connected (set by
   * onConnected).
   */
  private int state = 0;
  int sessionNo = 0;
  private boolean flag;
  private long endTime = 0L;
  /**
   * Holds the time spent resolving the host before connecting, not the connect time itself.
   */
  private long connectCost = 0L;
  private boolean crossOpr = false;
  private long lastRequestTime;
  private long lastRecvTime;
  /**
   * Both adapters are built in field initializers, which run before the constructor body, so the
   * queue and buffer built there receive non-null callbacks.
   */
  private PacketFilter recvCallback = new SessionRecvAdapter(this);
  private SendCallback sendCallback = new SessionSendAdapter(this);

  public Session() {
    this.connection = null;
    this.serverProfile = null;
    this.timeoutCount = 0;
    // The sequence number tags every log line and is stamped on each request in handleRequest.
    this.sessionNo = WifiAuthDetector.nextSequence();
    this.requestQueue = new RequestQueue(this.sendCallback);
    this.recvBuffer = new RecvBuffer(this.recvCallback, 65536);
    this.state = 0;
  }

  /**
   * Returns false only for a null profile or protocol 0; otherwise returns true even when the
   * connection fails to start, which is reported to PendingTask with code 562 instead.
   */
  public boolean start(long requestId, ProxyEndpoint profile, boolean allowRetry) {
    if ((profile == null) || (profile.getProtocol() == 0))
      return false;
    this.requestId = requestId;
    this.allowRetry = allowRetry;
    this.timeoutCount = 0;

    // Three paths: with no profile yet a connection is built; when the protocol changes the old
    // connection is stopped and replaced; when the protocol is the same the existing connection is
    // reused.
    if (this.serverProfile == null) {
      if (profile.getProtocol() == 1) {
        this.connection = new TcpConnection(this);
      } else if (profile.getProtocol() == 2) {
        this.connection = new HttpConnection(this);
      }

      this.serverProfile = profile;
      boolean started;
      try {
        started = this.connection.start();
      } catch (Throwable throwable) {
        WnsLogger.warn(TAG, "connection start failed", throwable);
        started = false;
      }

      if (!started) {
        PendingTask.getInstance().onError(this, 562);
      }
    }
    else if (this.serverProfile.getProtocol() != profile.getProtocol()) {
      if (this.connection != null) {
        this.connection.stop();
      }

      if (profile.getProtocol() == 1) {
        this.connection = new TcpConnection(this);
      } else if (profile.getProtocol() == 2) {
        this.connection = new HttpConnection(this);
      }

      this.serverProfile = profile;

      try {
        this.connection.start();
      } catch (Throwable throwable) {
        WnsLogger.warn(TAG, "connection start failed", throwable);
      }
    }

    // Assigned on every path so that a same-protocol call still adopts the new profile's address
    // and type.
    this.serverProfile = profile;

    if ((this.serverProfile.getType() == 7) || (this.serverProfile.getType() == 8)) {
      this.allowRetry = false;
    }

    // Until the handshake settles, isConnected and isReady both return false.
    this.state = 1;

    // Queues the connect step that onEvent case 1 performs; the result of posting is not checked.
    postMessage(1, null, 0);

    return true;
  }

  /**
   * Fails every queued request with 515 but leaves the connection open, unlike close.
   */
  public void createCodec() {
    if (this.requestQueue != null) {
      this.requestQueue.clear();
      this.requestQueue.failAll(515, "forceAllTImeout");
    }
  }

  /**
   * After this, postMessage finds no connection, so later handleRequest calls fail their requests
   * with 520.
   */
  public void close() {
    if (this.requestQueue != null) {
      this.requestQueue.clear();
      this.requestQueue.failAll(515, "close session");
    }

    if (this.connection != null) {
      this.connection.stop();
      this.connection = null;
    }
  }

  /**
   * Same as close, except that queued requests fail with the caller's code instead of 515.
   */
  public void closeWithReason(int reason) {
    if (this.requestQueue != null) {
      this.requestQueue.clear();
      this.requestQueue.failAll(reason, "close session");
    }

    if (this.connection != null) {
      this.connection.stop();
      this.connection = null;
    }
  }

  public void sendDisconnect() {
    postMessage(4, null, 0);
  }

  public ProxyEndpoint getServerProfile() {
    return this.serverProfile;
  }

  public ProxyEndpoint getRedirectProfile() {
    return this.redirectProfile;
  }

  /**
   * With nothing queued there are no timeouts to collect, so it reports success without posting
   * message 3.
   */
  public boolean probe() {
    if (this.requestQueue.isEmpty()) {
      return true;
    }
    return postMessage(3, null, 0);
  }

  private boolean sendHandShake() {
    WnsLogger.debug(TAG, String.format("[Session No:%d] ", this.sessionNo) + "sendHandShake");

    // The timeout comes from the "HandshakeTimeout" config value; the net type is the
    // carrier-derived value on mobile, WIFI on Wi-Fi, and Unknown otherwise.
    int timeout = (int)ConfigManager.getInstance().getConfigStore().getValue("HandshakeTimeout");
    byte netType = NetType.Unknown.getValue();
    if (NetworkUtil.isMobile()) {
      netType = NetType.fromCarrier(NetworkUtil.getNetworkInfo().getOperatorInfo().getOperatorCode()); } else {
      if (NetworkUtil.isWifi())
        netType = NetType.WIFI.getValue();
    }
    HandshakeRequest handshakeRequest = new HandshakeRequest(this.requestId, this.allowRetry, new HandShakeCallback(), (byte) this.serverProfile.getType(), netType, (byte) 0);

    handshakeRequest.setTimeout(timeout);
    handshakeRequest.setBackground((byte)1);

    // The queue's send time is zeroed before the handshake is queued.
    if (this.requestQueue != null) {
      this.requestQueue.setSendTime(0L);
    }

    DiagnosticLog.getInstance().appendRequestLog("[会话][握手][" + this.serverProfile.describe() + "]");

    // The handshake goes through the same path as ordinary requests, so its answer arrives at
    // HandShakeCallback.
    return handleRequest(handshakeRequest);
  }

  /**
   * Enqueues before posting so that onEvent case 2 can find the request with findSlot; if posting
   * fails, the request is failed with 520 and false is returned.
   */
  public boolean handleRequest(BaseRequest request) {
    String logPrefix = String.format("[Session No:%d] ", this.sessionNo);
    if (request == null) {
      WnsLogger.error(TAG, logPrefix + "handleRequest request == null");
      return false;
    }

    WnsLogger.debug(TAG, logPrefix + String.format("[S:%d] ", request.getSeqNo()) + String.format("[C:%s] ", request.getCmd()) + "handleRequest");

    this.lastRequestTime = System.currentTimeMillis();
    this.requestQueue.enqueue(request);
    request.setSessionNo(this.sessionNo);

    boolean posted = postMessage(2, request, 0);
    if (!posted) {
      request.fail(520, "wns not ready");
    }

    // The connection is woken whether or not posting succeeded.
    if (this.connection != null) {
      this.connection.wakeUp();
    }
    return posted;
  }

  public boolean isQueueEmpty() {
    return this.requestQueue.isEmpty();
  }

  public int getPendingCount() {
    return this.requestQueue.size();
  }

  /**
   * State 1 gives false, state 2 gives true only with an empty queue, and every other state,
   * including 0, gives true.
   */
  public boolean isConnected() {
    switch (this.state) {
    case 1:
      return false;
    case 2:
      return this.requestQueue.size() == 0;
    }
    return true;
  }

  /**
   * Like isConnected, but in state 2 the answer depends on whether the queue is waiting; onSent
   * uses it to decide whether to flush PendingTask.
   */
  public boolean isReady() {
    switch (this.state) {
    case 1:
      return false;
    case 2:
      if (this.requestQueue.isWaiting()) {
        return true;
      }
      return false;
    }
    return true;
  }

  public boolean isConnectedState() {
    return this.state == 2;
  }

  public boolean getCrossOpr() {
    return this.crossOpr;
  }

  /**
   * Measured from just after host resolution to the handshake result, so DNS time is excluded;
   * connectCost holds that part.
   */
  public long getElapsedTime() {
    return this.endTime - this.connectStartTime;
  }

  public long getConnectTime() {
    return this.connectCost;
  }

  /**
   * The redirect is 0 or 1 as chosen by HandShakeCallback; PendingTask can read redirectProfile
   * when it is 1.
   */
  public void onConnected(int redirect) {
    this.endTime = System.currentTimeMillis();
    this.state = 2;
    DiagnosticLog.getInstance().appendRequestLog("[会话][成功][" + this.serverProfile.describe() + "] 重定向:" + redirect + " 耗时:" + getElapsedTime() + "ms");
    PendingTask.getInstance().onRedirect(this, redirect);
  }

  /**
   * Reasons used here are 1 for a connect or DNS failure, 2 for a handshake failure or socket
   * error, and 3 for socket status 526 while connecting.
   */
  public void onFailed(int reason) {
    this.endTime = System.currentTimeMillis();
    this.state = 0;
    DiagnosticLog.getInstance().appendRequestLog("[会话][失败][" + this.serverProfile.describe() + "] 信息:" + WifiAuthDetector.getErrorName(reason) + ", 耗时:" + getElapsedTime() + "ms");
    PendingTask.getInstance().onFailed(this, reason);
  }

  @Override
  public boolean getBusiData() {
    // Names the calling thread after the protocol and always returns true.
    if ((this.serverProfile != null) && (this.serverProfile.getProtocol() == 1))
      Thread.currentThread().setName("TcpSession");
    else if ((this.serverProfile != null) && (this.serverProfile.getProtocol() == 2)) {
      Thread.currentThread().setName("HttpSession");
    }
    return true;
  }

  @Override
  public boolean onConnectResult(boolean success, int errorCode) {
    if (success) {
      reportConnectResult(errorCode);
      sendHandShake();
    } else {
      reportConnectResult(errorCode);
      onFailed(1);
    }
    return true;
  }

  @Override
  public boolean onDisconnect() {
    WnsLogger.info(TAG, String.format("[Session No:%d] ", this.sessionNo) + "OnDisconnect");

    // Drops any partly received packet so that its bytes cannot be joined to data from a later
    // connection.
    this.recvBuffer.reset();

    if (this.requestQueue != null) {
      this.requestQueue.clear();
      this.requestQueue.close();
    }
    return true;
  }

  @Override
  public boolean onError(int socketStatus) {
    String logPrefix = String.format("[Session No:%d] ", this.sessionNo);
    WnsLogger.error(TAG, logPrefix + "onError socketStatus " + socketStatus);

    switch (this.state) {
    case 1:
      this.requestQueue.clear();

      if (socketStatus == 526)
        onFailed(3);
      else {
        onFailed(2);
      }

      break;
    case 2:
      this.state = 0;
      this.requestQueue.close();
      PendingTask.getInstance().onError(this, socketStatus);
      break;
    default:
      WnsLogger.error(TAG, logPrefix + "onError wrong state = " + this.state);
    }

    return true;
  }

  @Override
  public boolean onTimeOut(int seqNo, int reason) {
    WnsLogger.debug(TAG, String.format("[Session No:%d] ", this.sessionNo) + "OnTimeOut seqNo = " + seqNo + ",reason = " + reason);

    switch (reason) {
    case 530:
      this.requestQueue.onPacketLost(seqNo);
      break;
    case 527:
    case 515:
      this.requestQueue.removeTimeout(seqNo);
      this.timeoutCount += 1;
      checkReadTimeout();
      break;
    case 514:
      this.state = 0;
      sendDisconnect();
      PendingTask.getInstance().onError(this, 514);
      break;
    }
    return true;
  }

  @Override
  public boolean onRecv(byte[] data) {
    if (this.recvBuffer != null) {
      int wakeLockId = -1;

      this.lastRecvTime = System.currentTimeMillis();
      try
      {
        // Only in the background is a wake lock held while bytes are processed, lasting
        // "WakeLockOnRecvLife" milliseconds (1000 by default).
        if (!WnsGlobal.isForeground())
        {
          wakeLockId = WakeLockManager.getInstance().acquire(Global.getContext(), ConfigManager.getInstance().getConfigStore().getValue("WakeLockOnRecvLife", 1000L));
        }

        this.recvBuffer.feed(data);
      } catch (PacketException packetException) {
        WnsLogger.warn(TAG, String.format("[Session No:%d] ", this.sessionNo) + "OnRecv", packetException);
        // A malformed packet ends the connection, and the exception's errorCode string is then
        // parsed as route info.
        sendDisconnect();

        handleRouteInfo(packetException.errorCode);
        return false;
      } catch (Exception exception) {
        WnsLogger.warn(TAG, String.format("[Session No:%d] ", this.sessionNo) + "OnRecv", exception);
        return false;
      } finally {
        // Runs on every exit path, so the lock id, which stays -1 when no lock was acquired, is
        // always passed back.
        WakeLockManager.getInstance().release(wakeLockId);
      }
    }
    return true;
  }

  @Override
  public boolean canSend(int seqNo) {
    return this.requestQueue.canSend(seqNo);
  }

  @Override
  public boolean onSent(int seqNo) {
    boolean removed = this.requestQueue.removeSent(seqNo);
    if (isReady()) {
      PendingTask.getInstance().flush();
    }

    return removed;
  }

  @Override
  public void onEvent(int msgId, Object data, int arg) {
    String logPrefix = String.format("[Session No:%d] ", this.sessionNo);

    switch (msgId) {
    // The source address is resolved here, not in start, so that resolution failures fail the
    // session through onFailed(1).
    case 1:
      if (this.serverProfile == null) {
        WnsLogger.error(TAG, logPrefix + "OnMsgProc mServerProfile == null!!!");
        onFailed(1);
        return;
      }

      long resolveStart = System.currentTimeMillis();

      String host = "";
      if ((NetworkDefaults.getPrimaryHost().equals(this.serverProfile.getSourceIp())) || (NetworkDefaults.getSecondaryHost().equals(this.serverProfile.getSourceIp())))
      {
        // Default domain hosts have to be resolved before connecting
        host = DnsResolver.getInstance().resolve(this.serverProfile.getSourceIp());
        DiagnosticLog.getInstance().appendRequestLog("[会话][开始][" + this.serverProfile.describe() + "] [域名解析:" + host + "]");
        if (host == null) {
          onFailed(1);
          return;
        }
      }
      else
      {
        host = this.serverProfile.getSourceIp();
        DiagnosticLog.getInstance().appendRequestLog("[会话][开始][" + this.serverProfile.describe() + "]");
      }

      WnsLogger.info(TAG, logPrefix + "connect " + this.serverProfile);

      // Example: if resolution took 40 ms, connectCost becomes 40 and the later elapsed time
      // counts only from this moment.
      this.connectStartTime = System.currentTimeMillis();
      this.connectCost = (this.connectStartTime - resolveStart);
      int connectTimeout = (int)ConfigManager.getInstance().getConfigStore().getValue("ConnectTimeout");

      // The connection gets the target host and port, the proxy IP and port, and the
      // "ConnectTimeout" config value.
      if (this.connection != null)
        this.connection.connect(host, this.serverProfile.getSourcePort(), this.serverProfile.getProxyIp(), this.serverProfile.getProxyPort(), connectTimeout, 0);
      break;
    case 2:
      BaseRequest request = (BaseRequest)data;
      if (request == null) {
        return;
      }

      // A request no longer held by the queue, for example after close cleared it, is dropped
      // without being failed.
      if (this.requestQueue.findSlot(request) == null) {
        return;
      }

      // For HTTP the queue is unblocked before each packet is built.
      if ((this.serverProfile != null) && (this.serverProfile.getProtocol() == 2)) {
        this.requestQueue.setBlocked(false);
      }

      byte[] packet = this.requestQueue.buildPacket(request);
      // A build failure fails ordinary requests with 526, but a handshake is rebuilt from a fresh
      // HandshakeRequest with the same parameters and gets one more try.
      if (packet == null)
      {
        if (!"wnscloud.handshake".equals(request.getCmd())) {
          request.fail(526, "wns package error");
          return;
        }

        // Rebuild the handshake packet from a fresh request
        int handshakeTimeout = (int)ConfigManager.getInstance().getConfigStore().getValue("HandshakeTimeout");
        byte netType = NetType.Unknown.getValue();
        if (NetworkUtil.isMobile()) {
          netType = NetType.fromCarrier(NetworkUtil.getNetworkInfo().getOperatorInfo().getOperatorCode()); } else {
          if (NetworkUtil.isWifi())
            netType = NetType.WIFI.getValue();
        }
        HandshakeRequest handshakeRequest = new HandshakeRequest(this.requestId, this.allowRetry, new HandShakeCallback(), (byte) this.serverProfile.getType(), netType, (byte) 0);

        handshakeRequest.setTimeout(handshakeTimeout);

        if (this.requestQueue != null) {
          this.requestQueue.setSendTime(0L);
        }

        packet = this.requestQueue.buildPacket(handshakeRequest);
        if (packet == null) {
          request.fail(526, "wns package error");
          return;
        }
      }

      // Server address, send time and connection type are recorded on the request before SendData,
      // so that later reports can read them.
      request.setServerIp(this.connection.getServerIP());
      request.setServerPort(this.connection.getServerPort());

      request.setSendTime(System.currentTimeMillis());
      request.setConnectionType(this.connection.getConnectionType());

      this.connection.SendData(packet, request.getSeqNo(), request.getSessionNo(), request.getCmdType());
      break;
    case 3:
      // flushTimeouts returns how many requests timed out, and that count feeds the same threshold
      // as onTimeOut.
      this.timeoutCount += this.requestQueue.flushTimeouts();
      checkReadTimeout();
      break;
    case 4:
      if (this.connection != null)
        this.connection.disconnect();
      break;
    default:
      WnsLogger.error(TAG, logPrefix + "OnMsgProc unknow uMsgID = " + msgId); }
  }

  /**
   * Returns false when there is no connection, when the connection refuses the message (logged as
   * a full message queue), or when posting throws NullPointerException.
   */
  private boolean postMessage(int msgId, Object data, int arg)
  {
    String logPrefix = String.format("[Session No:%d] ", this.sessionNo);

    if (this.connection == null) {
      WnsLogger.error(TAG, logPrefix + "postMessage " + msgId + " mConn == null!!!!");
      return false;
    }

    try {
      boolean posted = this.connection.PostMessage(msgId, data, arg, this);
      if (!posted) {
        WnsLogger.error(TAG, logPrefix + "mMessage must be full!!!!uMsg = " + msgId);
      }
      return posted;
    }
    catch (NullPointerException nullPointerException) {
    }
    return false;
  }

  private void checkReadTimeout()
  {
    // Example: with a "TimeoutRetryThreshold" of 3, the third counted timeout disconnects, closes
    // the queue, resets the count to 0 and reports 515 to PendingTask.
    if (this.timeoutCount >= ConfigManager.getInstance().getConfigStore().getValue("TimeoutRetryThreshold"))
    {
      WnsLogger.error(TAG, String.format("[Session No:%d] ", this.sessionNo) + "checkIsReadTimeOutTooMany mReadTimeoutCount = " + this.timeoutCount + ",force reconnect");

      sendDisconnect();

      this.requestQueue.close();
      this.timeoutCount = 0;
      PendingTask.getInstance().onError(this, 515);
    }
  }

  /**
   * Nothing is reported when the network is unavailable, and for HTTP only successful connects are
   * reported.
   */
  private void reportConnectResult(int errorCode) {
    if (!NetworkUtil.isAvailable()) {
      return;
    }

    if ((this.serverProfile != null) && (this.serverProfile.getProtocol() == 2))
    {
      if (errorCode != 0) {
        return;
      }
    }

    String signalInfo = NetworkUtil.isMobile() ? "signalStrength = " + NetworkUtil.getSignalStrength() : "signalStrength = " + WifiAccessPoint.getSignalStrength();

    String resultInfo = "connect result:[" + this.serverProfile + ", " + signalInfo;

    long timeCost = System.currentTimeMillis() - this.connectStartTime;

    // A success code 0 becomes a code per profile type: types 1 to 6 map to 541 to 546 and type 8
    // to 572, while type 7 and any other type keep 0.
    if (errorCode == 0) {
      switch (this.serverProfile.getType()) {
      case 1:
        errorCode = 541;
        break;
      case 2:
        errorCode = 542;
        break;
      case 3:
        errorCode = 543;
        break;
      case 4:
        errorCode = 544;
        break;
      case 5:
        errorCode = 545;
        break;
      case 6:
        errorCode = 546;
        break;
      case 8:
        errorCode = 572;
        break;
      case 7:
      }
    }
    else {
      // A failure code is replaced according to the runtime state: 564 in foreground, 565 in
      // background and 566 in power saving; any other state keeps the original code.
      WnsGlobal.RuntimeState runtimeState = WnsGlobal.getRuntimeState();
      if (runtimeState == WnsGlobal.RuntimeState.Foreground) {
        errorCode = 564;
      } else if (runtimeState == WnsGlobal.RuntimeState.Background) {
        errorCode = 565;
      } else if (runtimeState == WnsGlobal.RuntimeState.PowerSaving) {
        errorCode = 566;
      }
    }
    String serverIp = this.connection != null ? this.connection.getServerIP() : "";
    int serverPort = this.connection != null ? this.connection.getServerPort() : 0;

    ReportEvent reportEvent = ReportManager.getInstance().createEvent();
    reportEvent.put(10, "wnscloud.internal.connect");
    reportEvent.put(15, serverIp);
    reportEvent.put(16, Integer.valueOf(serverPort));
    reportEvent.put(9, Long.valueOf(this.requestId));
    reportEvent.put(12, Long.valueOf(timeCost));
    reportEvent.put(11, Integer.valueOf(errorCode));
    reportEvent.put(17, resultInfo);

    ReportManager.getInstance().report(reportEvent);

    // A second event with the same fields under a different name is sent only when
    // WifiAuthDetector grants a permit.
    boolean permitted = WifiAuthDetector.acquireDetectPermit();
    if (permitted) {
      reportEvent = ReportManager.getInstance().createEvent();
      reportEvent.put(10, "wnscloud.internal.connect.first");
      reportEvent.put(15, serverIp);
      reportEvent.put(16, Integer.valueOf(serverPort));
      reportEvent.put(9, Long.valueOf(this.requestId));
      reportEvent.put(12, Long.valueOf(timeCost));
      reportEvent.put(11, Integer.valueOf(errorCode));
      reportEvent.put(17, resultInfo);

      ReportManager.getInstance().report(reportEvent);
    }

    WnsLogger.warn(TAG, String.format("[Session No:%d] ", this.sessionNo) + resultInfo + ",timecost = " + timeCost + "ms,errorCode = " + errorCode + "]");
  }

  /**
   * Example: "a/b/8" sets the report host to "a" and the operator to 8; if the last part is not
   * numeric, only the host is set.
   */
  private void handleRouteInfo(String routeInfo)
  {
    NetworkDefaults networkDefaults = ConfigManager.getInstance().getBizHelper();
    if (networkDefaults == null) {
      return;
    }

    try
    {
      String[] parts = routeInfo.split("/");
      if ((parts == null) || (parts.length < 1)) {
        return;
      }

      ReportManager.getInstance().setHost(parts[0]);

      int operator = 0;
      try {
        operator = Integer.parseInt(parts[(parts.length - 1)]);
      }
      catch (NumberFormatException numberFormatException)
      {
        return;
      }

      networkDefaults.setOperator(operator);

      reportNetMatch(operator);
    } catch (PatternSyntaxException patternSyntaxException) {
    }
  }

  private void reportNetMatch(int operator) {
    if (NetworkUtil.isWifi()) {
      return;
    }

    int serverOperator = 0;

    // Operators 3, 5 and 8 map to NetType values; any other operator leaves serverOperator at 0.
    if (operator == 3) {
      serverOperator = NetType.CMCT.getValue();
    } else if (operator == 5)
    {
      serverOperator = NetType.Unicom.getValue();
    } else if (operator == 8)
    {
      serverOperator = NetType.CMCC.getValue();
    }
    int carrierCode = operatorToCode(NetworkUtil.getCarrier());
    int carrierCodeAlt = operatorToCode(NetworkUtil.getCarrier(true));

    // Bit flags: each set bit marks one pair of operator values that differ
    int mismatch = (serverOperator == carrierCode ? 0 : 1) << 2 | (serverOperator == carrierCodeAlt ? 0 : 1) << 1 | (carrierCode == carrierCodeAlt ? 0 : 1);

    String ssid = NetworkUtil.getSsid();

    ReportEvent reportEvent = ReportManager.getInstance().createEvent();
    reportEvent.put(10, "wnscloud.internal.netmatchinfo");
    reportEvent.put(11, Integer.valueOf(mismatch));
    reportEvent.put(17, serverOperator + "|" + NetworkUtil.getApnName() + "|" + ssid);
    reportEvent.put(9, Long.valueOf(this.requestId));

    ReportManager.getInstance().report(reportEvent);
  }

  /**
   * Gives 1, 2 or 3 for the three named carriers, and 0 for null or any other carrier.
   */
  private int operatorToCode(CarrierType code) {
    if (code == null)
      return 0;
    if (code == CarrierType.CHINA_MOBILE)
      return 1;
    if (code == CarrierType.CHINA_UNICOM)
      return 2;
    if (code == CarrierType.CHINA_TELECOM) {
      return 3;
    }
    return 0;
  }

  public int getSessionNo()
  {
    return this.sessionNo;
  }

  public EndPoint getEndPoint()
  {
    // Builds a new EndPoint on each call, or returns null before start has set a profile.
    return this.serverProfile == null ? null : new EndPoint(this.serverProfile.getSourceIp(), this.serverProfile.getSourcePort(), this.serverProfile.getProtocol(), this.serverProfile.getType());
  }

  public boolean getFlag() {
    return this.flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public long getLastRequestTime() {
    return this.lastRequestTime;
  }

  public long getLastRecvTime() {
    return this.lastRecvTime;
  }

  /**
   * Returns the later of the last request time and the last receive time.
   */
  public long getLastActivityTime() {
    return getLastRequestTime() > getLastRecvTime() ? getLastRequestTime() : getLastRecvTime();
  }

  /**
   * Turns the handshake outcome into exactly one onConnected or onFailed call, except when the
   * answer has no data, which ends the callback without either.
   */
  private class HandShakeCallback
    implements RecvCallback
  {
    private HandShakeCallback()
    {
    }

    @Override
    public void onHandShakeRsp(long id, int code, Object data, boolean flag)
    {
      QmfDownstream downstream = (QmfDownstream)data;

      if ((data == null) || (downstream == null)) {
        return;
      }

      // An empty body counts as success without redirect.
      if ((downstream.body == null) || (downstream.body.length == 0))
      {
        Session.this.onConnected(0);
        return;
      }

      WnsCmdHandShakeRsp handShakeRsp = (WnsCmdHandShakeRsp)WupCodec.decodeWup(WnsCmdHandShakeRsp.class, downstream.body);

      if (handShakeRsp == null) {
        Session.this.onFailed(2);
        return;
      }

      // A non-empty clientinfo carries route info in the same "host/.../operator" form that
      // handleRouteInfo parses.
      if ((handShakeRsp.clientinfo != null) && (handShakeRsp.clientinfo.length() >= 1)) {
        Session.this.handleRouteInfo(handShakeRsp.clientinfo);
      }
      Session.this.crossOpr = (handShakeRsp.crossOpr == 1);

      WnsLogger.info(Session.TAG, String.format("[Session No:%d] ", Session.this.sessionNo) + String.format("[S:%d] ", downstream.seq) + "HandShake success [clientinfo = " + handShakeRsp.clientinfo + ",uprinciple = " + (int) handShakeRsp.uprinciple + ",cross_opr = " + (int) handShakeRsp.crossOpr + "]");

      // Only the first address is read; a different IP builds redirectProfile with the same proxy
      // and protocol and type 2, and the session still connects with redirect 1.
      if (handShakeRsp.ipList.size() > 0) {
        ServerAddress serverAddress = NetworkDefaults.toServerAddress(handShakeRsp.ipList.get(0), 0);

        handShakeRsp.ipList.clear();
        if (Session.this.serverProfile.getSourceIp().equals(serverAddress.ip)) {
          Session.this.onConnected(0);
        } else {
          WnsLogger.warn(Session.TAG, "HandShake need redirect ip = " + serverAddress.ip + ", port = " + serverAddress.port);

          Session.this.redirectProfile = new ProxyEndpoint(serverAddress.ip, serverAddress.port, Session.this.serverProfile.getProxyIp(), Session.this.serverProfile.getProxyPort(), Session.this.serverProfile.getProtocol(), 2);

          Session.this.onConnected(1);
        }
      } else {
        Session.this.onConnected(0);
      }
    }

    @Override
    public void onHandShakeFail(long id, int code, String message)
    {
      Session.this.onFailed(2);
    }

    @Override
    public void onHandShakeTimeout(long id, boolean flag, byte[] data)
    {
    }
  }
}
