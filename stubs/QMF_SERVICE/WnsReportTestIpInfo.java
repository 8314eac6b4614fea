// Stand-in for the WNS protocol struct QMF_SERVICE.WnsReportTestIpInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsReportTestIpInfo extends JceStruct {

    public int ip;
    public int port;
    public String domain = "";
    public int result;
    public byte testType;
    public String networkInfo = "";
    public WnsSpeedLatencyInfo latency;
    public int extraValue;

    static WnsSpeedLatencyInfo cache_latency = new WnsSpeedLatencyInfo();

    public WnsReportTestIpInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ip, 0);
        out.write(port, 1);
        if (domain != null) {
            out.write(domain, 2);
        }
        out.write(result, 3);
        out.write(testType, 4);
        if (networkInfo != null) {
            out.write(networkInfo, 5);
        }
        if (latency != null) {
            out.write(latency, 6);
        }
        out.write(extraValue, 7);
    }

    @Override
    public void readFrom(JceInputStream in) {
        ip = in.read(ip, 0, false);
        port = in.read(port, 1, false);
        domain = in.readString(2, false);
        result = in.read(result, 3, false);
        testType = in.read(testType, 4, false);
        networkInfo = in.readString(5, false);
        latency = (WnsSpeedLatencyInfo) in.read(cache_latency, 6, false);
        extraValue = in.read(extraValue, 7, false);
    }
}
