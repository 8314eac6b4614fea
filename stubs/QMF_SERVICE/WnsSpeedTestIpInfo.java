// Stand-in for the WNS protocol struct QMF_SERVICE.WnsSpeedTestIpInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsSpeedTestIpInfo extends JceStruct {

    public int ip;
    public int port;
    public String domain = "";


    public WnsSpeedTestIpInfo() {
    }

    public WnsSpeedTestIpInfo(int ip, int port, String domain) {
        this.ip = ip;
        this.port = port;
        this.domain = domain;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ip, 0);
        out.write(port, 1);
        if (domain != null) {
            out.write(domain, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        ip = in.read(ip, 0, false);
        port = in.read(port, 1, false);
        domain = in.readString(2, false);
    }
}
