// Stand-in for the WNS protocol struct QMF_PROTOCAL.UserAgent (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class UserAgent extends JceStruct {

    public int build;
    public String version = "";
    public int platform;


    public UserAgent() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(build, 0);
        if (version != null) {
            out.write(version, 1);
        }
        out.write(platform, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        build = in.read(build, 0, false);
        version = in.readString(1, false);
        platform = in.read(platform, 2, false);
    }
}
