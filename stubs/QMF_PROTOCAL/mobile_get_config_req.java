// Stand-in for the WNS protocol struct QMF_PROTOCAL.mobile_get_config_req (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class mobile_get_config_req extends JceStruct {

    public int appid;
    public byte scene;
    public String configName = "";


    public mobile_get_config_req() {
    }

    public mobile_get_config_req(int appid, byte scene, String configName) {
        this.appid = appid;
        this.scene = scene;
        this.configName = configName;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(appid, 0);
        out.write(scene, 1);
        if (configName != null) {
            out.write(configName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        appid = in.read(appid, 0, false);
        scene = in.read(scene, 1, false);
        configName = in.readString(2, false);
    }
}
