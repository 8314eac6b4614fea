// Stand-in for the WNS protocol struct QMF_SERVICE.WnsSpeedLatencyInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsSpeedLatencyInfo extends JceStruct {

    public long connectTime;
    public long sendTime;
    public long headReadTime;
    public long recvTime;


    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long connectTime, long sendTime, long headReadTime, long recvTime) {
        this.connectTime = connectTime;
        this.sendTime = sendTime;
        this.headReadTime = headReadTime;
        this.recvTime = recvTime;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(connectTime, 0);
        out.write(sendTime, 1);
        out.write(headReadTime, 2);
        out.write(recvTime, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        connectTime = in.read(connectTime, 0, false);
        sendTime = in.read(sendTime, 1, false);
        headReadTime = in.read(headReadTime, 2, false);
        recvTime = in.read(recvTime, 3, false);
    }
}
