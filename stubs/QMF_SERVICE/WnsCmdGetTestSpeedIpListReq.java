// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdGetTestSpeedIpListReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdGetTestSpeedIpListReq extends JceStruct {

    public byte apnType;


    public WnsCmdGetTestSpeedIpListReq() {
    }

    public WnsCmdGetTestSpeedIpListReq(byte apnType) {
        this.apnType = apnType;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(apnType, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        apnType = in.read(apnType, 0, false);
    }
}
