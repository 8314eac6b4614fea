// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCloudCmdGetWidRsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCloudCmdGetWidRsp extends JceStruct {

    public long wid;
    public byte[] serverPublicKey;
    public byte[] encodedB2;

    static byte[] cache_serverPublicKey = new byte[] {0};
    static byte[] cache_encodedB2 = new byte[] {0};

    public WnsCloudCmdGetWidRsp() {
    }

    public WnsCloudCmdGetWidRsp(long wid, byte[] serverPublicKey, byte[] encodedB2) {
        this.wid = wid;
        this.serverPublicKey = serverPublicKey;
        this.encodedB2 = encodedB2;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(wid, 0);
        if (serverPublicKey != null) {
            out.write(serverPublicKey, 1);
        }
        if (encodedB2 != null) {
            out.write(encodedB2, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        wid = in.read(wid, 0, false);
        serverPublicKey = in.read(cache_serverPublicKey, 1, false);
        encodedB2 = in.read(cache_encodedB2, 2, false);
    }
}
