// Stand-in for the WNS protocol struct PUSHAPI.Push (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Push extends JceStruct {

    public ArrayList<STMsg> msgs;
    public long pushTime;
    public String mark = "";
    public String extra = "";

    static ArrayList<STMsg> cache_msgs = new ArrayList<STMsg>();
    static { cache_msgs.add(new STMsg()); }

    public Push() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (msgs != null) {
            out.write(msgs, 0);
        }
        out.write(pushTime, 1);
        if (mark != null) {
            out.write(mark, 2);
        }
        if (extra != null) {
            out.write(extra, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        msgs = (ArrayList<STMsg>) in.read(cache_msgs, 0, false);
        pushTime = in.read(pushTime, 1, false);
        mark = in.readString(2, false);
        extra = in.readString(3, false);
    }
}
