// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct {

    public ArrayList<WnsSpeedTestIpInfo> ipList;

    static ArrayList<WnsSpeedTestIpInfo> cache_ipList = new ArrayList<WnsSpeedTestIpInfo>();
    static { cache_ipList.add(new WnsSpeedTestIpInfo()); }

    public WnsCmdGetTestSpeedIpListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (ipList != null) {
            out.write(ipList, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        ipList = (ArrayList<WnsSpeedTestIpInfo>) in.read(cache_ipList, 0, false);
    }
}
