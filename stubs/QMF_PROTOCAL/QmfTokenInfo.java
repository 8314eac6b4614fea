// Stand-in for the WNS protocol struct QMF_PROTOCAL.QmfTokenInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class QmfTokenInfo extends JceStruct {

    public int type;
    public byte[] key;
    public Map<byte[], byte[]> ext_key;

    static byte[] cache_key = new byte[] {0};
    static Map<byte[], byte[]> cache_ext_key = new HashMap<byte[], byte[]>();
    static { cache_ext_key.put(new byte[] {0}, new byte[] {0}); }

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int type, byte[] key, Map<byte[], byte[]> ext_key) {
        this.type = type;
        this.key = key;
        this.ext_key = ext_key;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        if (key != null) {
            out.write(key, 1);
        }
        if (ext_key != null) {
            out.write(ext_key, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        key = in.read(cache_key, 1, false);
        ext_key = (Map<byte[], byte[]>) in.read(cache_ext_key, 2, false);
    }
}
