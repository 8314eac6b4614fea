// Stand-in for the WNS protocol struct PUSHAPI.STMsg (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class STMsg extends JceStruct {

    public long addTime;
    public String cmd = "";
    public byte[] data;
    public int flags;
    public String msgTag = "";

    static byte[] cache_data = new byte[] {0};

    public STMsg() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(addTime, 0);
        if (cmd != null) {
            out.write(cmd, 1);
        }
        if (data != null) {
            out.write(data, 2);
        }
        out.write(flags, 3);
        if (msgTag != null) {
            out.write(msgTag, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        addTime = in.read(addTime, 0, false);
        cmd = in.readString(1, false);
        data = in.read(cache_data, 2, false);
        flags = in.read(flags, 3, false);
        msgTag = in.readString(4, false);
    }
}
