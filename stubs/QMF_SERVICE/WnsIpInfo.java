// Stand-in for the WNS protocol struct QMF_SERVICE.WnsIpInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsIpInfo extends JceStruct {

    public int ip;
    public int port;
    public String remark = "";


    public WnsIpInfo() {
    }

    public WnsIpInfo(int ip, int port, String remark) {
        this.ip = ip;
        this.port = port;
        this.remark = remark;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ip, 0);
        out.write(port, 1);
        if (remark != null) {
            out.write(remark, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        ip = in.read(ip, 0, false);
        port = in.read(port, 1, false);
        remark = in.readString(2, false);
    }
}
