// Stand-in for the WNS protocol struct QMF_PROTOCAL.QmfUpstream (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class QmfUpstream extends JceStruct {

    public int seq;
    public String qua = "";
    public short clientVersion;
    public String deviceInfo = "";
    public String userKey = "";
    public String uid = "";
    public QmfTokenInfo token;
    public QmfClientIpInfo clientIpInfo;
    public byte[] busiBuff;
    public byte[] extra;
    public long sessionId;
    public String debugInfo = "";
    public UserAgent ua;

    static QmfTokenInfo cache_token = new QmfTokenInfo();
    static QmfClientIpInfo cache_clientIpInfo = new QmfClientIpInfo();
    static byte[] cache_busiBuff = new byte[] {0};
    static byte[] cache_extra = new byte[] {0};
    static UserAgent cache_ua = new UserAgent();

    public QmfUpstream() {
    }

    public QmfUpstream(int seq, String qua, short clientVersion, String deviceInfo, String userKey, String uid, QmfTokenInfo token, QmfClientIpInfo clientIpInfo, byte[] busiBuff, byte[] extra, long sessionId, String debugInfo, UserAgent ua) {
        this.seq = seq;
        this.qua = qua;
        this.clientVersion = clientVersion;
        this.deviceInfo = deviceInfo;
        this.userKey = userKey;
        this.uid = uid;
        this.token = token;
        this.clientIpInfo = clientIpInfo;
        this.busiBuff = busiBuff;
        this.extra = extra;
        this.sessionId = sessionId;
        this.debugInfo = debugInfo;
        this.ua = ua;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(seq, 0);
        if (qua != null) {
            out.write(qua, 1);
        }
        out.write(clientVersion, 2);
        if (deviceInfo != null) {
            out.write(deviceInfo, 3);
        }
        if (userKey != null) {
            out.write(userKey, 4);
        }
        if (uid != null) {
            out.write(uid, 5);
        }
        if (token != null) {
            out.write(token, 6);
        }
        if (clientIpInfo != null) {
            out.write(clientIpInfo, 7);
        }
        if (busiBuff != null) {
            out.write(busiBuff, 8);
        }
        if (extra != null) {
            out.write(extra, 9);
        }
        out.write(sessionId, 10);
        if (debugInfo != null) {
            out.write(debugInfo, 11);
        }
        if (ua != null) {
            out.write(ua, 12);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        seq = in.read(seq, 0, false);
        qua = in.readString(1, false);
        clientVersion = in.read(clientVersion, 2, false);
        deviceInfo = in.readString(3, false);
        userKey = in.readString(4, false);
        uid = in.readString(5, false);
        token = (QmfTokenInfo) in.read(cache_token, 6, false);
        clientIpInfo = (QmfClientIpInfo) in.read(cache_clientIpInfo, 7, false);
        busiBuff = in.read(cache_busiBuff, 8, false);
        extra = in.read(cache_extra, 9, false);
        sessionId = in.read(sessionId, 10, false);
        debugInfo = in.readString(11, false);
        ua = (UserAgent) in.read(cache_ua, 12, false);
    }
}
