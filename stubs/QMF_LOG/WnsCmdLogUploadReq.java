// Stand-in for the WNS protocol struct QMF_LOG.WnsCmdLogUploadReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdLogUploadReq extends JceStruct {

    public long beginTime;
    public long endTime;
    public String extra = "";


    public WnsCmdLogUploadReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(beginTime, 0);
        out.write(endTime, 1);
        if (extra != null) {
            out.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        beginTime = in.read(beginTime, 0, false);
        endTime = in.read(endTime, 1, false);
        extra = in.readString(2, false);
    }
}
