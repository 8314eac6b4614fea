// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCloudCmdGetWidReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCloudCmdGetWidReq extends JceStruct {

    public String uid = "";
    public byte[] clientPublicKey;

    static byte[] cache_clientPublicKey = new byte[] {0};

    public WnsCloudCmdGetWidReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (uid != null) {
            out.write(uid, 0);
        }
        if (clientPublicKey != null) {
            out.write(clientPublicKey, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        uid = in.readString(0, false);
        clientPublicKey = in.read(cache_clientPublicKey, 1, false);
    }
}
