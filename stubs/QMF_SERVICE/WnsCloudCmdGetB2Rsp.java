// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCloudCmdGetB2Rsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCloudCmdGetB2Rsp extends JceStruct {

    public byte[] b2;
    public byte[] b2Key;

    static byte[] cache_b2 = new byte[] {0};
    static byte[] cache_b2Key = new byte[] {0};

    public WnsCloudCmdGetB2Rsp() {
    }

    public WnsCloudCmdGetB2Rsp(byte[] b2, byte[] b2Key) {
        this.b2 = b2;
        this.b2Key = b2Key;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (b2 != null) {
            out.write(b2, 0);
        }
        if (b2Key != null) {
            out.write(b2Key, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        b2 = in.read(cache_b2, 0, false);
        b2Key = in.read(cache_b2Key, 1, false);
    }
}
