// Stand-in for the WNS protocol struct QMF_LOG.LogInfo (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class LogInfo extends JceStruct {

    public long time;
    public int type;
    public int flag;
    public int level;
    public String message = "";
    public byte[] data;
    public int offset;

    static byte[] cache_data = new byte[] {0};

    public LogInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(time, 0);
        out.write(type, 1);
        out.write(flag, 2);
        out.write(level, 3);
        if (message != null) {
            out.write(message, 4);
        }
        if (data != null) {
            out.write(data, 5);
        }
        out.write(offset, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        time = in.read(time, 0, false);
        type = in.read(type, 1, false);
        flag = in.read(flag, 2, false);
        level = in.read(level, 3, false);
        message = in.readString(4, false);
        data = in.read(cache_data, 5, false);
        offset = in.read(offset, 6, false);
    }
}
