// Stand-in for the WNS protocol struct QMF_PROTOCAL.mobile_get_config_rsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class mobile_get_config_rsp extends JceStruct {

    public Map<String, byte[]> configData;
    public int configVersion;
    public String configId = "";

    static Map<String, byte[]> cache_configData = new HashMap<String, byte[]>();
    static { cache_configData.put("", new byte[] {0}); }

    public mobile_get_config_rsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (configData != null) {
            out.write(configData, 0);
        }
        out.write(configVersion, 1);
        if (configId != null) {
            out.write(configId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        configData = (Map<String, byte[]>) in.read(cache_configData, 0, false);
        configVersion = in.read(configVersion, 1, false);
        configId = in.readString(2, false);
    }
}
