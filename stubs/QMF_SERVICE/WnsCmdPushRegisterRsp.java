// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdPushRegisterRsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdPushRegisterRsp extends JceStruct {

    public String token = "";


    public WnsCmdPushRegisterRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (token != null) {
            out.write(token, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        token = in.readString(0, false);
    }
}
