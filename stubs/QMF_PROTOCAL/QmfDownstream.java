// Stand-in for the WNS protocol struct QMF_PROTOCAL.QmfDownstream (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class QmfDownstream extends JceStruct {

    public int seq;
    public long accountId;
    public byte[] busiBuff;
    public byte[] extra;
    public int wnsCode;
    public int bizCode;
    public String errMsg = "";
    public int resultCode;
    public byte[] body;
    public byte[] payload;

    static byte[] cache_busiBuff = new byte[] {0};
    static byte[] cache_extra = new byte[] {0};
    static byte[] cache_body = new byte[] {0};
    static byte[] cache_payload = new byte[] {0};

    public QmfDownstream() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(seq, 0);
        out.write(accountId, 1);
        if (busiBuff != null) {
            out.write(busiBuff, 2);
        }
        if (extra != null) {
            out.write(extra, 3);
        }
        out.write(wnsCode, 4);
        out.write(bizCode, 5);
        if (errMsg != null) {
            out.write(errMsg, 6);
        }
        out.write(resultCode, 7);
        if (body != null) {
            out.write(body, 8);
        }
        if (payload != null) {
            out.write(payload, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        seq = in.read(seq, 0, false);
        accountId = in.read(accountId, 1, false);
        busiBuff = in.read(cache_busiBuff, 2, false);
        extra = in.read(cache_extra, 3, false);
        wnsCode = in.read(wnsCode, 4, false);
        bizCode = in.read(bizCode, 5, false);
        errMsg = in.readString(6, false);
        resultCode = in.read(resultCode, 7, false);
        body = in.read(cache_body, 8, false);
        payload = in.read(cache_payload, 9, false);
        body = busiBuff;
        payload = busiBuff;
    }
}
