/*
 * Probes a list of server addresses for reachability and latency, filling one report entry per
 * address with a result code, timings and network details. startTest checks the shared test state
 * and the persisted time of the last test before handing off to HeartbeatReporter. submitTests
 * reloads timeouts from config, builds the entries and runs them in a SpeedTestTask on
 * TaskExecutor. For each entry, updateSpeedTestInfo tries a raw TCP exchange of the fixed probe
 * packet, then the same packet wrapped in an HTTP POST, first direct and then through the system
 * proxy, stopping at the first success. updateState records the outcome, writing time and success
 * to SharedPreferences so shouldTest can space out later runs across restarts.
 */
package ralraro.probe;

import QMF_SERVICE.WnsReportTestIpInfo;
import QMF_SERVICE.WnsSpeedLatencyInfo;
import QMF_SERVICE.WnsSpeedTestIpInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ralraro.util.ByteCodec;
import ralraro.config.ConfigManager;
import ralraro.config.ConfigSection;
import ralraro.network.NetworkUtil;
import ralraro.log.WnsLogger;
import ralraro.session.HeartbeatReporter;
import ralraro.thread.TaskExecutor;

import com.tencent.base.Global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class SpeedTester
{
    String logTag = SpeedTester.class.getName();

    /**
     * Connect timeout in ms for each probe socket; submitTests replaces it from config and falls
     * back to 30000 when the configured value is not positive.
     */
    private long connectTimeout = 30000L;
    /**
     * Applied as SO_TIMEOUT, so it bounds each individual read, not the whole exchange; a read
     * that stalls longer raises SocketTimeoutException, which is recorded as -1003.
     */
    private long requestTimeout = 20000L;
    /**
     * Upper bound on the packet length announced in a reply. It starts at 10485760 (10 MiB), but
     * submitTests resets it to the config value or 2097152 (2 MiB) whenever config is available.
     */
    private long maxPacketSize = 10485760L;
    /**
     * Fixed 32-byte payload sent by every probe: raw in testTcp, and as the POST body in testHttp,
     * where its length becomes the Content-Length.
     */
    static byte[] probePacket = { 119, 110, 115, 0, 0, 0, 0, 32, 2, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Layout of a TCP reply as read here. The first 26 bytes are read as a head, a 4-byte length
     * of the whole packet sits at offset 4 and a 4-byte extra value at offset 18, so both fields
     * lie inside the head.
     */
    private int responseHeadLength = 26, lengthOffset = 4, extraOffset = 18;
    /**
     * Read-count cap shared by the head and body loops in testTcp. The counter carries on from the
     * head loop into the body loop, so four reads in total may return data and a fifth read fails
     * the probe with -1002.
     */
    private int maxReadRounds = 3;

    /**
     * Socket buffer sizes of 100 KiB, applied only on the HTTP path.
     */
    private int receiveBufferSize = 102400;
    private int sendBufferSize = 102400;
    /**
     * The HTTP reply is read into a buffer of headerSize + responseSize = 224 bytes. Its first 8
     * bytes must start with HTTP, and reading continues until at least 216 bytes have arrived.
     */
    private int headerSize = 8;
    private int responseSize = 216;

    /**
     * Preference file and keys holding the time and outcome of the last test across process
     * restarts.
     */
    String prefName = "speed_test";
    String prefDateKey = "speed_test_date";
    String prefResultKey = "speed_test_date_result";
    /**
     * Default gaps between tests: 24 hours after a success and 1 hour after a failure; shouldTest
     * prefers positive config values.
     */
    private long successReportInterval = 86400000L;
    private long failReportInterval = 3600000L;

    /**
     * Volatile because startTest reads it under the lock while setTestState and updateState write
     * it without one.
     */
    private volatile TestState state = TestState.NotDone;

    public void setTestState(TestState state) {
        this.state = state;
    }
    private static SpeedTester instance;
    /**
     * Starts at 0, which is what getNetworkInfo reports until a signal change arrives.
     */
    int mobileSignal = 0;
    private TelephonyManager telephonyManager = null;
    /**
     * SDK level below which proxy settings come from android.net.Proxy instead of system
     * properties.
     */
    private int proxyMinSdk = 11;
    /**
     * Loaded from preferences in the constructor. A missing time reads as 0, so the time elapsed
     * since then exceeds any interval and the first shouldTest call allows a test.
     */
    private long lastTestTime = 0L;
    private boolean lastTestSucceeded = true;

    /**
     * Stage a probe had reached, tracked so applyErrorCode can turn a generic socket error into a
     * stage-specific result code.
     */
    public enum SocketState
    {
        UNKNOW, CONNECT, WRITE, READ;
    }

    /**
     * InProgress blocks new startTest calls until updateState or setTestState moves the state on.
     */
    public enum TestState
    {
        NotDone, InProgress, Done;
    }

    /**
     * Host and port of the system HTTP proxy; the port is -1 when the proxy port property can't be
     * parsed.
     */
    public class ProxyInfo
    {
        public String host = null;
        public int port;

        public ProxyInfo(String host, int port)
        {
            this.host = host;
            this.port = port;
        }
    }

    private PhoneStateListener signalListener = new SignalStrengthListener(this);

    /**
     * Registers the signal listener and loads the last test time and outcome. A missing outcome
     * defaults to success, but a missing time of 0 still lets the first run go ahead.
     */
    public SpeedTester()
    {
        telephonyManager = ((TelephonyManager) Global.getContext().getSystemService("phone"));
        // The listener updates mobileSignal, which getNetworkInfo reports on non-Wi-Fi networks.
        telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        SharedPreferences pref = Global.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        lastTestTime = pref.getLong(prefDateKey, 0L);
        lastTestSucceeded = pref.getBoolean(prefResultKey, true);
    }

    /**
     * Lazily creates the single shared tester; synchronized so that concurrent first calls create
     * one instance and register one listener.
     */
    public static synchronized SpeedTester getInstance()
    {
        if (instance == null)
            instance = new SpeedTester();
        return instance;
    }

    public final String dateFormat = "yyyy-MM-dd";

    /**
     * Refuses to start while a run is InProgress, and marks the state Done without testing when
     * shouldTest finds the last result still fresh. Otherwise it sets InProgress before asking
     * HeartbeatReporter to schedule the test with the given timeout and type.
     */
    public synchronized void startTest(long timeoutInSecs, byte testType)
    {
        if (TestState.InProgress == state)
        {
            WnsLogger.info(logTag, "ip list is testing");
            return;
        }

        if (!shouldTest())
        {
            state = TestState.Done;
            WnsLogger.info(logTag, "ip test no time expired");
            return;
        }

        state = TestState.InProgress;
        HeartbeatReporter.getInstance().scheduleTest(timeoutInSecs, testType);
    }

    /**
     * Refreshes the timeouts and size cap from config and turns each requested address into a
     * report entry with result 0 and zeroed latency. It then empties the caller's list and runs
     * all entries on the executor. If building an entry throws, the entries built so far are still
     * submitted.
     */
    public synchronized void submitTests(long timeoutInSecs, byte testType, ArrayList<WnsSpeedTestIpInfo> ipList)
    {
        ConfigSection configStore = ConfigManager.getInstance().getConfigStore();
        if (configStore != null)
        {
            this.connectTimeout = configStore.getLong("TestSpeedConnTime", 30000L);
            this.connectTimeout = (this.connectTimeout > 0L ? this.connectTimeout : 30000L);
            this.requestTimeout = configStore.getLong("TestSpeedReqTimeOut", 20000L);
            this.requestTimeout = (this.requestTimeout > 0L ? this.requestTimeout : 20000L);
            this.maxPacketSize = configStore.getLong("MaxPacketSize", 2097152L);
            this.maxPacketSize = (this.maxPacketSize > 0L ? this.maxPacketSize : 2097152L);
        }

        // A separate list is built so the caller's list can be cleared without affecting the task.
        ArrayList ipInfoList = new ArrayList();
        try
        {
            Iterator itr = ipList.iterator();
            while (itr.hasNext())
            {
                WnsSpeedTestIpInfo testIpInfo = (WnsSpeedTestIpInfo) itr.next();
                WnsReportTestIpInfo ipInfo = new WnsReportTestIpInfo();
                ipInfo.result = 0;
                ipInfo.testType = testType;
                ipInfo.domain = testIpInfo.domain;
                ipInfo.ip = testIpInfo.ip;
                ipInfo.port = testIpInfo.port;
                // Network info is captured once per entry at submission time, not when the probe
                // runs.
                ipInfo.networkInfo = getNetworkInfo();
                ipInfo.latency = new WnsSpeedLatencyInfo(0L, 0L, 0L, 0L);
                ipInfoList.add(ipInfo);
            }
        }
        catch (Exception e)
        {
            WnsLogger.error(logTag, "init WnsReportTestIpInfo fail", e);
        }

        ipList.clear();

        TaskExecutor.getInstance().execute(new SpeedTestTask(this, ipInfoList, timeoutInSecs));
    }

    // Tries a raw TCP probe first, then HTTP directly, then HTTP through the system proxy
    void updateSpeedTestInfo(WnsReportTestIpInfo ipInfo)
    {
        if (ipInfo == null)
            return;
        // Each attempt returns true only after setting a positive result (1 for TCP, 2 for HTTP).
        // On failure it leaves its error code in ipInfo.result, so a later attempt's code replaces
        // an earlier one.
        if (testTcp(ipInfo, getProbePacket()))
            return;

        if (testHttp(ipInfo, getProbePacket(), null))
            return;

        // getProxy returns null when NetworkUtil reports no proxy, and testHttp then connects
        // directly, as in the previous attempt.
        ProxyInfo pi = getProxy();
        if (testHttp(ipInfo, getProbePacket(), pi))
            return;
    }

    /**
     * Sends the probe over a plain TCP socket and validates the reply. It reads a 26-byte head,
     * rejects replies that begin with HTTP or lack the expected four-byte tag, checks the
     * announced length, then reads the rest so the full packet is received. Connect, send,
     * head-read and total receive times go into ipInfo.latency, and the finally block closes the
     * socket on every path.
     */
    private boolean testTcp(WnsReportTestIpInfo ipInfo, byte[] probePacket)
    {
        Socket socket = new Socket();
        SocketState socketState = SocketState.UNKNOW;
        if (probePacket == null)
        {
            try
            {
                if (socket != null)
                    socket.close();
            }
            catch (IOException ex)
            {
                WnsLogger.error(logTag, "close socket fail", ex);
            }

            return false;
        }

        try
        {
            // ip is the 32-bit address as a dotted string; an ip of 0 means the domain is resolved
            // instead.
            String ip = ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip));
            WnsLogger.info(logTag, "speed test IP = " + ip + " Domain = " + ipInfo.domain + " port = " + ipInfo.port);
            long beginConnTime = System.currentTimeMillis();
            InetSocketAddress remote;
            if (ipInfo.ip != 0){
                // Returns false without changing ipInfo.result when the converted address doesn't
                // match the IPv4 pattern; the finally block still closes the socket.
                if(!isIpv4(ip))
                    return false;
                
                remote = new InetSocketAddress(InetAddress.getByAddress(ByteCodec.intToIpBytes(ipInfo.ip)), ipInfo.port);
            } else
            {
                remote = new InetSocketAddress(InetAddress.getByName(ipInfo.domain), ipInfo.port);
            }

            socketState = SocketState.CONNECT;
            socket.connect(remote, (int) this.connectTimeout);
            ipInfo.latency.connectTime = (System.currentTimeMillis() - beginConnTime);

            socket.setSoTimeout((int) this.requestTimeout);
            OutputStream out = socket.getOutputStream();

            socketState = SocketState.WRITE;
            beginConnTime = System.currentTimeMillis();
            out.write(probePacket);
            out.flush();

            ipInfo.latency.sendTime = (System.currentTimeMillis() - beginConnTime);

            byte[] head = new byte[this.responseHeadLength];
            InputStream in = socket.getInputStream();

            long readBeginTime = System.currentTimeMillis();
            int len = 0;
            int i = 0;
            socketState = SocketState.READ;
            do
            {
                // read may return fewer bytes than asked for, so the loop accumulates into head
                // until all 26 bytes are in.
                int readLen = in.read(head, len, this.responseHeadLength - len);

                // Overwritten on each read, so it ends as the time from the start of reading to
                // the last head read.
                ipInfo.latency.headReadTime = (System.currentTimeMillis() - readBeginTime);

                if ((readLen < 0) || (i > this.maxReadRounds))
                {
                    WnsLogger.error(this.logTag, "handleRead read package length = " + readLen);

                    ipInfo.result = -1002;
                    return false;
                }

                i++;
                len += readLen;
            }
            while (len < this.responseHeadLength);

            if (isHttpResponse(head))
            {
                ipInfo.result = -1002;
                return false;
            }

            if (!isWnsPacket(head))
            {
                ipInfo.result = -1002;
                return false;
            }

            // The length counts the whole packet including the head already read; a value of 100,
            // for example, means 74 more bytes follow the 26. Values below 26 or above
            // maxPacketSize fail with -1005.
            int bodyLen = ByteCodec.readInt(head, this.lengthOffset);

            if ((bodyLen < len) || (bodyLen > this.maxPacketSize))
            {
                ipInfo.result = -1005;
                return false;
            }

            ipInfo.extraValue = ByteCodec.readInt(head, this.extraOffset);

            byte[] body = new byte[bodyLen];
            // The head bytes are copied to the start of body, so the loop below only fills the
            // remainder.
            System.arraycopy(head, 0, body, 0, len);
            do
            {
                int readLen = in.read(body, len, bodyLen - len);

                if ((readLen < 0) || (i > this.maxReadRounds))
                {
                    WnsLogger.error(this.logTag, "handleRead read package length = " + readLen);

                    ipInfo.result = -1002;
                    return false;
                }

                i++;
                len += readLen;
            }
            while (len < bodyLen);

            ipInfo.latency.recvTime = (System.currentTimeMillis() - readBeginTime);

            ipInfo.result = 1;
            if (socket != null)
                socket.close();
            return true;
        } catch (UnknownHostException e)
        {
            ipInfo.result = -1007;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is a SocketException and both are IOExceptions, so the more
            // specific handlers must come first; a timeout records -1003 whatever stage was
            // reached.
            ipInfo.result = -1003;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (SocketException e)
        {
            applyErrorCode(ipInfo, socketState);
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (IOException e)
        {
            applyErrorCode(ipInfo, socketState);
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (OutOfMemoryError e)
        {
            // An OutOfMemoryError, possible when allocating a body of up to maxPacketSize bytes,
            // is recorded as a read failure.
            ipInfo.result = -1002;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (Exception e)
        {
            // Any other exception, such as a runtime error from the helpers, records 0.
            ipInfo.result = 0;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } finally
        {
            try
            {
               if (socket != null)
                    socket.close();
            } catch (IOException ex)
            {
                WnsLogger.error(this.logTag, "close socket fail", ex);
            }
        }

        return false;
    }

    /**
     * Maps the stage reached to a result code. UNKNOW means the failure happened before
     * connecting, for example while handling the address, and records 0.
     */
    private void applyErrorCode(WnsReportTestIpInfo ipInfo, SocketState state)
    {
        switch (state)
        {
        case CONNECT:
            ipInfo.result = -1003;
            break;
        case WRITE:
            ipInfo.result = -1001;
            break;
        case READ:
            ipInfo.result = -1002;
            break;
        default:
            ipInfo.result = 0;
        }
    }

    /**
     * Wraps the probe in an HTTP POST and sends it either directly to the target or to the proxy,
     * which learns the real target from the x-online-host header. remoteIP is the resolved target
     * address as text. Success requires readHttpResponse to return a positive count and sets
     * result 2; otherwise the code set by readHttpResponse or by a catch stays.
     */
    private boolean testHttp(WnsReportTestIpInfo ipInfo, byte[] probePacket, ProxyInfo proxy)
    {
        Socket socket = new Socket();
        SocketState socketState = SocketState.UNKNOW;
        try
        {
            long beginConnTime = System.currentTimeMillis();

            String remoteIP = "";

            if (proxy != null)
            {
                WnsLogger.info(this.logTag, "SendData open socket(HTTP) : mProxyIP = " + proxy.host + " Domain = " + ipInfo.domain + " mProxyPort =" + proxy.port);

                // With a proxy, the target is still resolved here, so an unknown domain fails with
                // -1007 before the proxy is contacted.
                if (ipInfo.ip != 0)
                    remoteIP = InetAddress.getByAddress(ByteCodec.intToIpBytes(ipInfo.ip)).getHostAddress();
                else
                    remoteIP = InetAddress.getByName(ipInfo.domain).getHostAddress();

                socketState = SocketState.CONNECT;
                socket.connect(new InetSocketAddress(InetAddress.getByName(proxy.host), proxy.port), (int) this.connectTimeout);
            } else
            {
                InetAddress address;
                String ip = ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip));
                WnsLogger.info(logTag, "SendData open socket(HTTP) : mServerIP = " + ip + " Domain = " + ipInfo.domain + " mServerPort =" + ipInfo.port);
                if (ipInfo.ip != 0)
                {
                    if(!isIpv4(ip))
                        return false;
                    address = InetAddress.getByAddress(ByteCodec.intToIpBytes(ipInfo.ip));
                    remoteIP = address.getHostAddress();
                    
                } else
                {
                    address = InetAddress.getByName(ipInfo.domain);
                    remoteIP = address.getHostAddress();
                }

                socketState = SocketState.CONNECT;
                socket.connect(new InetSocketAddress(address, ipInfo.port), (int) this.connectTimeout);
            }

            ipInfo.latency.connectTime = (System.currentTimeMillis() - beginConnTime);

            socket.setSoTimeout((int) this.requestTimeout);
            socket.setSendBufferSize(this.sendBufferSize);
            socket.setReceiveBufferSize(this.receiveBufferSize);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            // array() returns the whole backing array, which is exactly header plus payload
            // because buildHttpPacket allocates the buffer to that size.
            byte[] httpPack = buildHttpPacket(probePacket, remoteIP, ipInfo.port, proxy).array();

            socketState = SocketState.WRITE;
            beginConnTime = System.currentTimeMillis();
            out.write(httpPack, 0, httpPack.length);
            out.flush();

            ipInfo.latency.sendTime = (System.currentTimeMillis() - beginConnTime);

            socketState = SocketState.READ;
            // readHttpResponse sets its own error code before returning 0.
            int readLen = readHttpResponse(in, ipInfo);
            if (readLen <= 0)
                return false;

            if (socket != null)
                socket.close();

            WnsLogger.info(logTag, "SendData close socket (HTTP)");

            ipInfo.result = 2;
            return true;
        } catch (UnknownHostException e)
        {
            ipInfo.result = -1007;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (SocketTimeoutException e)
        {
            ipInfo.result = -1003;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (SocketException e)
        {
            applyErrorCode(ipInfo, socketState);
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (IOException e)
        {
            applyErrorCode(ipInfo, socketState);
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (OutOfMemoryError e)
        {
            ipInfo.result = -1002;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } catch (Exception e)
        {
            ipInfo.result = 0;
            WnsLogger.error(this.logTag, "IP:" + ByteCodec.ipToString(ByteCodec.intToIpBytes(ipInfo.ip)) + " port = " + ipInfo.port, e);
        } finally
        {
            try
            {
                if (socket != null)
                    socket.close();
            } catch (IOException ex)
            {
                WnsLogger.error(this.logTag, "close socket fail", ex);
            }
        }

        return false;
    }

    private byte[] getProbePacket()
    {
        return probePacket;
    }

    /**
     * Decodes the head with the platform charset and compares its first four characters,
     * uppercased, with HTTP, so lowercase replies also match; at least four decoded characters are
     * needed.
     */
    boolean isHttpResponse(byte[] head)
    {
        String headText = new String(head);
        headText = headText.substring(0, 4).toUpperCase();

        return (head != null) && (headText.charAt(0) == 'H') && (headText.charAt(1) == 'T') && (headText.charAt(2) == 'T') && (headText.charAt(3) == 'P');
    }

    /**
     * Below proxyMinSdk this uses the android.net.Proxy default; otherwise it uses the
     * http.proxyHost system property, which may be null.
     */
    public String getProxyHost()
    {
        if (Build.VERSION.SDK_INT < this.proxyMinSdk)
            return Proxy.getDefaultHost();
        return System.getProperty("http.proxyHost");
    }

    /**
     * Returns -1 when the http.proxyPort property is missing or not a number, since
     * Integer.parseInt throws NumberFormatException in both cases.
     */
    public int getProxyPort()
    {
        if (Build.VERSION.SDK_INT < this.proxyMinSdk)
            return Proxy.getDefaultPort();
        try
        {
            return Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    private ProxyInfo getProxy()
    {
        if (NetworkUtil.isUsingProxy())
        {
            return new ProxyInfo(getProxyHost(), getProxyPort());
        }
        return null;
    }

    /**
     * Builds the request as header lines followed by the raw payload. Direct requests put the
     * target IP in Host. Through a proxy, Host is the proxy host and x-online-host carries the
     * target as ip:port. Content-Length is the payload length, 32 for the probe, followed by the
     * blank line that ends the header.
     */
    private ByteBuffer buildHttpPacket(byte[] data, String ip, int port, ProxyInfo proxy)
    {
        WnsLogger.debug(this.logTag, "httpPack address = " + ip);

        StringBuilder content = new StringBuilder();
        content.append("POST /upload HTTP/1.1\r\n");
        content.append("User-Agent: Mozilla/4.0\r\n");
        content.append("Connection:keep-alive\r\n");
        content.append("Host:");
        if (proxy != null)
        {
            content.append(proxy.host);
            content.append("\r\n");
            content.append("x-online-host:");
            content.append(ip);
            content.append(":");
            content.append(port);
        } else
        {
            content.append(ip);
        }
        content.append("\r\n");
        content.append("Content-Length:").append(data.length).append("\r\n").append("\r\n");
        byte[] headStr = content.toString().getBytes();
        ByteBuffer packBuff = ByteBuffer.allocate(headStr.length + data.length);
        packBuff.put(headStr);
        packBuff.put(data);
        // flip moves the position back to 0 so the buffer reads from the start; testHttp uses
        // array() regardless.
        packBuff.flip();

        return packBuff;
    }

    /**
     * Reads at most 224 bytes of the HTTP reply and validates it without reading the rest of the
     * body. The first 8 bytes must start with HTTP, otherwise -1004. At least 216 bytes must then
     * arrive. The Content-Length header must be found in that prefix and must equal the length
     * field that follows the four-byte tag, otherwise -1005. Returns the byte count on success and
     * 0 on any rejection; I/O errors propagate to testHttp.
     */
    private int readHttpResponse(InputStream inputStream, WnsReportTestIpInfo ipInfo) throws IOException
    {
        int i = 0;
        int len = 0;

        byte[] buff = new byte[this.responseSize + this.headerSize];
        long readBegin = System.currentTimeMillis();
        do
        {
            // Each read asks only for what is still missing, so the buffer never overruns; i and
            // len grow together.
            int readlen = inputStream.read(buff, len, this.headerSize - len);

            i += readlen;
            len += readlen;

            ipInfo.latency.headReadTime = (System.currentTimeMillis() - readBegin);

            if (readlen >= 0)
                continue;
            WnsLogger.warn(this.logTag, "handleRead read package length = " + readlen);

            ipInfo.result = -1002;
            return 0;
        }

        while (i < this.headerSize);

        if (!isHttpResponse(buff))
        {
            WnsLogger.warn(this.logTag, "no http header");
            ipInfo.result = -1004;
            return 0;
        }

        // The total read can exceed 216, up to the full 224-byte buffer, because each read
        // requests all the space remaining.
        do
        {
            int readlen = inputStream.read(buff, len, this.responseSize + this.headerSize - len);

            i += readlen;
            len += readlen;

            if (readlen >= 0)
                continue;
            WnsLogger.warn(this.logTag, "handleRead read package length = " + readlen);

            ipInfo.result = -1002;
            return 0;
        }

        while (i < this.responseSize);

        String contentLengthKey = "Content-Length:";
        byte[] contentLengthBytes = new byte[contentLengthKey.length()];

        copyBytes(contentLengthBytes, 0, contentLengthKey.getBytes(), 0, contentLengthKey.length());
        // findSequence matches letters case-insensitively and returns the index just past the key,
        // where the number starts.
        int index = findSequence(buff, contentLengthBytes);
        int packageLegth = 0;

        if (index < 0)
        {
            ipInfo.result = -1005;
            WnsLogger.info(this.logTag, "HTTP CONTENT : " + ByteCodec.bytesToString(buff, buff.length <= 512 ? buff.length : 512));
            return 0;
        }

        // Parsing stops at the first carriage return; a missing CR or a non-numeric value throws,
        // which testHttp records as result 0.
        packageLegth = parseIntAt(buff, index);

        byte[] wnsMarker = { 119, 110, 115, 0 };
        // findSequence returns the index after the four tag bytes, so subtracting lengthOffset (4)
        // gives the tag's start: a tag at 100–103 gives 104 - 4 = 100. When the tag is absent, -1
        // - 4 = -5 fails the check below and the reply is rejected with -1005.
        int wnsIndex = findSequence(buff, wnsMarker) - this.lengthOffset;

        if ((wnsIndex > -1) && (this.responseSize + this.headerSize >= wnsIndex))
        {
            // readBodyLength reads the int right after the tag and turns 0 or an over-limit value
            // into 0, which can then never equal a positive Content-Length.
            int bodyLen = readBodyLength(buff, wnsIndex);
            if (packageLegth != bodyLen)
            {
                ipInfo.result = -1005;
                return 0;
            }
            // The extra value is read only if all four of its bytes lie inside the 224-byte
            // buffer.
            if (buff.length >= (wnsIndex + this.extraOffset + 4))
                ipInfo.extraValue = ByteCodec.readInt(buff, wnsIndex + this.extraOffset);
            ipInfo.latency.recvTime = (System.currentTimeMillis() - readBegin);

            return i;
        }

        ipInfo.result = -1005;
        return 0;
    }

    /**
     * Slides a window of dest.length bytes, whose last byte is at j, over source and returns j +
     * 1, the index just past the first match. It returns -1 when no window matches or when dest is
     * longer than source.
     */
    private int findSequence(byte[] source, byte[] dest)
    {
        WnsLogger.debug(this.logTag, "findFormByte recvData");
        int j = dest.length - 1;
        while (j < source.length)
        {
            int len = dest.length;
            boolean isEqual = true;
            for (int i = 0; i < len; i++)
            {
                if (!bytesEqualIgnoreCase(source[(j - len + i + 1)], dest[i]))
                    isEqual = false;
            }
            if (isEqual == true)
                return j + 1;

            j++;
        }
        return -1;
    }

    /**
     * Treats bytes as equal when they are identical, or when c1 is a letter and the two differ by
     * 32, the gap between ASCII upper and lower case.
     */
    boolean bytesEqualIgnoreCase(byte c1, byte c2)
    {
        return (c1 == c2) || ((Character.isLetter((char) c1)) && (Character.isLetter((char) c1)) && (Math.abs(c1 - c2) == 32));
    }

    /**
     * Collects characters from begin up to the first CR (13), drops spaces (32) and parses the
     * rest as a decimal int; the bytes " 34" followed by CR give 34.
     */
    public int parseIntAt(byte[] msg, int begin)
    {
        StringBuilder value = new StringBuilder();

        int i = 0;
        while (13 != msg[(begin + i)])
        {
            if (32 != msg[(begin + i)])
                value.append((char) msg[(begin + i)]);
            i++;
        }
        int packageLength = Integer.parseInt(value.toString());
        return packageLength;
    }

    private void copyBytes(byte[] msgBuff, int msgBegin, byte[] headBuff, int begin, int length)
    {
        for (int i = 0; i < length; i++)
            msgBuff[(msgBegin + i)] = headBuff[(begin + i)];
    }

    /**
     * Returns 0 for buffers shorter than 224 bytes, for a zero length or for a length above
     * maxPacketSize; otherwise it returns the int at begin + lengthOffset.
     */
    public int readBodyLength(byte[] headBuff, int begin)
    {
        WnsLogger.debug(this.logTag, "readHead recvData");

        if (headBuff.length < this.headerSize + this.responseSize)
            return 0;

        int length = ByteCodec.readInt(headBuff, begin + this.lengthOffset);

        return (length != 0) && (length <= this.maxPacketSize) ? length : 0;
    }

    /**
     * Allows a test when more time than the success interval has passed since the last one. Within
     * that interval, a test is allowed only if the last one failed and more than the failure
     * interval has passed. With the defaults, a failure 2 hours ago allows a test and a success 2
     * hours ago does not. Math.abs makes a clock moved backwards count as elapsed time too.
     */
    boolean shouldTest()
    {
        long sucessReportInterval = this.successReportInterval;
        long failReportInteval = this.failReportInterval;
        ConfigSection configStore = ConfigManager.getInstance().getConfigStore();
        if (configStore != null)
        {
            // Non-positive config values fall back to the field defaults.
            sucessReportInterval = configStore.getLong("TraceSucReportInterval");
            sucessReportInterval = sucessReportInterval > 0L ? sucessReportInterval : this.successReportInterval;
            failReportInteval = configStore.getLong("TraceFailReportInterval");
            failReportInteval = failReportInteval > 0L ? failReportInteval : this.failReportInterval;
        }

        if (Math.abs(System.currentTimeMillis() - this.lastTestTime) > sucessReportInterval)
        {
            WnsLogger.info(this.logTag, "IP test [time expired]");
            return true;
        }

        WnsLogger.info(this.logTag, "IP test [NO expired]");
        if (this.lastTestSucceeded)
        {
            return false;
        }

        if (Math.abs(System.currentTimeMillis() - this.lastTestTime) > failReportInteval)
        {
            return true;
        }
        return false;
    }

    /**
     * Done records success in memory and in preferences, and commit writes it synchronously. Any
     * other state marks failure only in memory, so after a restart shouldTest sees the last stored
     * outcome.
     */
    public void updateState(TestState curState)
    {
        if (TestState.Done == curState)
        {
            SharedPreferences pref = Global.getContext().getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            this.lastTestSucceeded = true;
            this.lastTestTime = System.currentTimeMillis();
            editor.putLong(this.prefDateKey, this.lastTestTime);
            editor.putBoolean(this.prefResultKey, this.lastTestSucceeded);
            editor.commit();
            this.state = TestState.Done;
            WnsLogger.info(this.logTag, "IP test success");
        } else
        {
            this.state = curState;
            this.lastTestSucceeded = false;
            this.lastTestTime = System.currentTimeMillis();
            WnsLogger.info(this.logTag, "IP test fail");
        }
    }

    /**
     * Describes the current link: Wi-Fi details from getWifiInfo when on Wi-Fi, otherwise the last
     * mobile signal value.
     */
    String getNetworkInfo()
    {
        StringBuffer sb = new StringBuffer();

        if (NetworkUtil.isWifi())
        {
            sb.append(getWifiInfo());
        } else
        {
            sb.append("[ MOBILE SIGNAL = " + this.mobileSignal + "]");
        }

        return sb.toString();
    }

    /**
     * Formats as [level, SSID, speed Mbps], with level from calculateSignalLevel on a 5-level
     * scale (0 to 4). Returns [-] when the Wi-Fi service or the connection info is unavailable.
     */
    public String getWifiInfo()
    {
        int level = 0;
        int linkSpeed = 0;
        String SSID = "-";

        WifiManager wifiManager = (WifiManager) Global.getContext().getSystemService("wifi");

        if (wifiManager == null)
        {
            return "[-]";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null)
        {
            return "[-]";
        }

        SSID = wifiInfo.getSSID();
        level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        linkSpeed = wifiInfo.getLinkSpeed();

        StringBuffer sb = new StringBuffer();
        sb.append('[').append(String.valueOf(level)).append(", ").append(SSID).append(", ").append(String.valueOf(linkSpeed)).append(" Mbps").append(']');

        return sb.toString();
    }
    
    /**
     * Accepts four dot-separated decimal parts, each 0 to 255, with leading zeros allowed up to
     * three digits, as in 007. matches() requires the whole string to fit the pattern.
     */
    public boolean isIpv4(String ipAddress) 
    {
        String ipv4Pattern = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        if (ipAddress.matches(ipv4Pattern))
            return true;
        return false;
    }

    /**
     * Uses the same decoding as isHttpResponse but checks for W, N and S followed by a zero
     * character, so lowercase letters also pass.
     */
    boolean isWnsPacket(byte[] head)
    {
        String headText = new String(head);
        headText = headText.substring(0, 4).toUpperCase();

        return (head != null) && (headText.charAt(0) == 'W') && (headText.charAt(1) == 'N') && (headText.charAt(2) == 'S') && (headText.charAt(3) == 0);
    }
}
