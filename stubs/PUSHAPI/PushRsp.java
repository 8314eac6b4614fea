// Stand-in for the WNS protocol struct PUSHAPI.PushRsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class PushRsp extends JceStruct {

    public long ptime;
    public String mark = "";
    public byte needAck;
    public String pushText = "";


    public PushRsp() {
    }

    public PushRsp(long ptime, String mark, byte needAck, String pushText) {
        this.ptime = ptime;
        this.mark = mark;
        this.needAck = needAck;
        this.pushText = pushText;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ptime, 0);
        if (mark != null) {
            out.write(mark, 1);
        }
        out.write(needAck, 2);
        if (pushText != null) {
            out.write(pushText, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        ptime = in.read(ptime, 0, false);
        mark = in.readString(1, false);
        needAck = in.read(needAck, 2, false);
        pushText = in.readString(3, false);
    }
}
