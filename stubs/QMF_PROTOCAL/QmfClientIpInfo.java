// Stand-in for the WNS protocol struct QMF_PROTOCAL.QmfClientIpInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class QmfClientIpInfo extends JceStruct {

    public byte ipType;
    public short clientPort;
    public int clientIpv4;
    public byte[] clientIpv6;

    static byte[] cache_clientIpv6 = new byte[] {0};

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte ipType, short clientPort, int clientIpv4, byte[] clientIpv6) {
        this.ipType = ipType;
        this.clientPort = clientPort;
        this.clientIpv4 = clientIpv4;
        this.clientIpv6 = clientIpv6;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ipType, 0);
        out.write(clientPort, 1);
        out.write(clientIpv4, 2);
        if (clientIpv6 != null) {
            out.write(clientIpv6, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        ipType = in.read(ipType, 0, false);
        clientPort = in.read(clientPort, 1, false);
        clientIpv4 = in.read(clientIpv4, 2, false);
        clientIpv6 = in.read(cache_clientIpv6, 3, false);
    }
}
