// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdHandShakeReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdHandShakeReq extends JceStruct {

    public int needRedirect;
    public SdkConnMgrInfo connInfo;

    static SdkConnMgrInfo cache_connInfo = new SdkConnMgrInfo();

    public WnsCmdHandShakeReq() {
    }

    public WnsCmdHandShakeReq(int needRedirect, SdkConnMgrInfo connInfo) {
        this.needRedirect = needRedirect;
        this.connInfo = connInfo;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(needRedirect, 0);
        if (connInfo != null) {
            out.write(connInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        needRedirect = in.read(needRedirect, 0, false);
        connInfo = (SdkConnMgrInfo) in.read(cache_connInfo, 1, false);
    }
}
