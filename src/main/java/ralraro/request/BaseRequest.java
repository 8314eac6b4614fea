/*
 * Subclasses supply the business bytes and the two outcome hooks; framing, cipher choice and
 * reporting happen here. toBytes packs the business data with a UniAttribute of the command and
 * extras, and encrypts it with the account's B2 key when one exists. It then wraps the ciphertext
 * with flags and the ticket. Answers go through handleResponse and failures through fail, ending
 * in onResponse or onFailure.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.WnsGlobal;

import ralraro.b2.B2Session;
import ralraro.biz.SessionInfo;
import ralraro.crypto.Cryptor;
import ralraro.crypto.CustomKeyCryptor;
import ralraro.crypto.DefaultKeyCryptor;
import ralraro.device.DeviceInfo;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the WNS server for an account (uin). It numbers itself, builds its frame
 * (toBytes: header, B2 ticket, encrypted QmfUpstream with its business data) and takes the
 * server's answer (onResponse) or a failure (fail/onFailure), which it passes to its callback.
 */
public abstract class BaseRequest {

    /**
     * Shared by all requests, so numbers start at 1 and stay distinct across threads;
     * getAndIncrement wraps to negative after Integer.MAX_VALUE.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1);

    private final long uin;
    /**
     * Fixed at construction; RequestQueue uses it as the key to match the server's answer.
     */
    private final int seqNo = SEQUENCE.getAndIncrement();
    private String command = "";
    /**
     * Milliseconds, 60 seconds unless set; RequestQueue fails the request once this much time has
     * passed since its send time.
     */
    protected int timeout = 60 * 1000;
    protected RecvCallback callback;
    protected int sessionNo;
    /** Extra text the server reads from the upstream's extra attributes (e.g. a device id). */
    protected String extraInfo;
    protected boolean responseFlag;
    private byte priority;
    private byte background;
    private boolean needDisPre;
    /**
     * When false, the frame is sent with CMD_NO_RESPONSE and RequestQueue.removeSent drops the
     * request right after sending.
     */
    private boolean needResponse = true;
    /**
     * Zero means not sent; such a request is never timed out by flushTimeouts and reports a cost
     * of 0.
     */
    private long sendTime;
    private String serverIp;
    private int serverPort;
    private int connectionType;

    public BaseRequest(long uin) {
        this.uin = uin;
    }

    abstract void onResponse(QmfDownstream downstream);

    abstract void onFailure(int errCode, String errMsg);

    abstract byte[] getBusiData();

    /** The cipher of the body: the account's B2 key once it has one, else the built-in key. */
    protected Cryptor createCodec() {
        B2Ticket ticket = B2Session.getB2Ticket(uin);
        // Both key and ticket are required, because toBytes encrypts with the key and puts the
        // ticket in the extra block.
        if (ticket != null && ticket.getKey() != null && ticket.getTicket() != null) {
            // Crypt type 1 marks the B2 key; toBytes checks this type to decide whether to attach
            // the ticket.
            return new CustomKeyCryptor((byte) 1, ticket.getKey());
        }
        return new DefaultKeyCryptor();
    }

    /** Lets a request add config attributes to the upstream's extra block. */
    protected void fillConfigRequest(UniAttribute packet) {
    }

    /** A complete prebuilt frame for this request, or null to build it from the parts. */
    public byte[] buildHeader(long seqNo, boolean flag) {
        return null;
    }

    /** The request's frame; null when it cannot be built (no data, encode or encrypt failure). */
    public byte[] toBytes(int seq, boolean compress) {
        // A subclass that overrides buildHeader bypasses all the packing below, including
        // encryption.
        byte[] prebuilt = buildHeader(seq, compress);
        if (prebuilt != null) {
            return prebuilt;
        }
        byte[] busi = getBusiData();
        // Missing business data is sent as an empty body rather than failing.
        if (busi == null) {
            busi = new byte[0];
        }
        UniAttribute attrs = new UniAttribute();
        attrs.put("cmd", command);
        if (extraInfo != null) {
            attrs.put("extra_info", extraInfo);
        }
        fillConfigRequest(attrs);

        UpStreamPacker packer = new UpStreamPacker();
        // The request's own seqNo is used; the seq argument only reaches buildHeader.
        packer.seq = seqNo;
        packer.appId = getAppId();
        packer.timeout = timeout;
        packer.command = needResponse ? Constants.CMD_REQUEST : Constants.CMD_NO_RESPONSE;
        byte[] raw = packer.encode(busi, compress, attrs, SessionInfo.uid, 0L, true, null, null, null);
        if (raw == null) {
            return null;
        }
        // The cipher is chosen each time the frame is built, so a rebuilt frame picks up a B2
        // ticket obtained after queueing.
        Cryptor cryptor = createCodec();
        byte[] body = cryptor.encrypt(raw);
        if (body == null) {
            return null;
        }
        packer.body = body;
        // For example, the B2 cipher with compression gives (1 & 3) | 8 = 9.
        packer.flags = (cryptor.getType() & 3) | (compress ? Constants.FLAG_COMPRESSED : 0);
        if (cryptor.getType() == 1) {
            // Only type 1 carries the ticket; with other ciphers, extra is left unset.
            packer.extra = B2Session.getB2Ticket(uin).getTicket();
        }
        return packer.pack();
    }

    /** The server answered: a WNS error without data fails the request, anything else is its response. */
    void handleResponse(QmfDownstream downstream) {
        // For example, wnsCode 1 with an empty busiBuff fails with code 1. A nonzero code with
        // business data still goes to onResponse, which has to check the code itself.
        if (downstream.wnsCode != 0 && (downstream.busiBuff == null || downstream.busiBuff.length == 0)) {
            onFailure(downstream.wnsCode, downstream.errMsg);
        } else {
            onResponse(downstream);
        }
    }

    /**
     * RequestQueue calls this on timeout (515), on a refused resend (530) and in failAll; it
     * bypasses handleResponse's checks.
     */
    public void fail(int errCode, String errMsg) {
        onFailure(errCode, errMsg);
    }

    protected void report(String cmd, QmfDownstream downstream, String detail) {
        report(cmd, downstream == null ? 0 : downstream.wnsCode, detail);
    }

    protected void report(String cmd, int code, String detail) {
        ReportEvent event = ReportManager.getInstance().obtainEvent();
        // Field 9 is empty when no server was recorded, else ip:port.
        event.put(9, serverIp == null ? "" : serverIp + ":" + serverPort);
        event.put(10, cmd);
        event.put(11, code);
        // Cost in milliseconds since setSendTime, or 0 when never sent.
        event.put(12, sendTime == 0 ? 0 : System.currentTimeMillis() - sendTime);
        event.put(13, seqNo);
        event.put(14, detail);
        ReportManager.getInstance().report(event);
    }

    public String describe() {
        return "seq=" + seqNo + ",cmd=" + command + ",uin=" + uin + ",timeout=" + timeout + ",session=" + sessionNo;
    }

    public static String getPushChannelId() {
        return SessionInfo.pushToken;
    }

    public static String getClientInfo() {
        return DeviceInfo.getInstance().buildDeviceInfo(false);
    }

    public int getSeqNo() {
        return seqNo;
    }

    public long getUin() {
        return uin;
    }

    /**
     * Comes from the shared SessionInfo, not from this request, so every request reports the same
     * uid.
     */
    public String getUid() {
        return SessionInfo.uid;
    }

    public int getAppId() {
        Client client = WnsGlobal.getClient();
        return client == null ? 0 : client.getAppId();
    }

    public String getCommand() {
        return command;
    }

    public String getCmd() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /** 1 for the session's own wnscloud commands, 0 for business requests. */
    public int getCmdType() {
        return command != null && command.startsWith("wnscloud.") ? 1 : 0;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public RecvCallback getCallback() {
        return callback;
    }

    public void setCallback(RecvCallback callback) {
        this.callback = callback;
    }

    public int getSessionNo() {
        return sessionNo;
    }

    public void setSessionNo(int sessionNo) {
        this.sessionNo = sessionNo;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setBackground(byte background) {
        this.background = background;
    }

    public byte getBackground() {
        return background;
    }

    public void setNeedDisPre(boolean needDisPre) {
        this.needDisPre = needDisPre;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getProtocol() {
        // Returns the value given to setConnectionType.
        return connectionType;
    }

    @Override
    public String toString() {
        return describe();
    }
}
