// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdHeartBeatReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdHeartBeatReq extends JceStruct {

    public int ptime;
    public SdkConnMgrInfo connInfo;
    public byte scene;

    static SdkConnMgrInfo cache_connInfo = new SdkConnMgrInfo();

    public WnsCmdHeartBeatReq() {
    }

    public WnsCmdHeartBeatReq(int ptime, SdkConnMgrInfo connInfo, byte scene) {
        this.ptime = ptime;
        this.connInfo = connInfo;
        this.scene = scene;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ptime, 0);
        if (connInfo != null) {
            out.write(connInfo, 1);
        }
        out.write(scene, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        ptime = in.read(ptime, 0, false);
        connInfo = (SdkConnMgrInfo) in.read(cache_connInfo, 1, false);
        scene = in.read(scene, 2, false);
    }
}
