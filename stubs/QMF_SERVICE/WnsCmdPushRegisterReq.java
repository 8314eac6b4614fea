// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdPushRegisterReq (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class WnsCmdPushRegisterReq extends JceStruct {

    public byte[] deviceToken;
    public byte[] deviceInfo;
    public boolean pushSwitch;
    public boolean isGuest;
    public short pushType;
    public short flag2;
    public String token = "";
    public int flag;
    public String qua = "";
    public short scene;
    public String channel = "";
    public String extra = "";

    static byte[] cache_deviceToken = new byte[] {0};
    static byte[] cache_deviceInfo = new byte[] {0};

    public WnsCmdPushRegisterReq() {
    }

    public WnsCmdPushRegisterReq(byte[] deviceToken, byte[] deviceInfo, boolean pushSwitch, boolean isGuest, short pushType, short flag2, String token, int flag, String qua, short scene, String channel, String extra) {
        this.deviceToken = deviceToken;
        this.deviceInfo = deviceInfo;
        this.pushSwitch = pushSwitch;
        this.isGuest = isGuest;
        this.pushType = pushType;
        this.flag2 = flag2;
        this.token = token;
        this.flag = flag;
        this.qua = qua;
        this.scene = scene;
        this.channel = channel;
        this.extra = extra;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (deviceToken != null) {
            out.write(deviceToken, 0);
        }
        if (deviceInfo != null) {
            out.write(deviceInfo, 1);
        }
        out.write(pushSwitch, 2);
        out.write(isGuest, 3);
        out.write(pushType, 4);
        out.write(flag2, 5);
        if (token != null) {
            out.write(token, 6);
        }
        out.write(flag, 7);
        if (qua != null) {
            out.write(qua, 8);
        }
        out.write(scene, 9);
        if (channel != null) {
            out.write(channel, 10);
        }
        if (extra != null) {
            out.write(extra, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        deviceToken = in.read(cache_deviceToken, 0, false);
        deviceInfo = in.read(cache_deviceInfo, 1, false);
        pushSwitch = in.read(pushSwitch, 2, false);
        isGuest = in.read(isGuest, 3, false);
        pushType = in.read(pushType, 4, false);
        flag2 = in.read(flag2, 5, false);
        token = in.readString(6, false);
        flag = in.read(flag, 7, false);
        qua = in.readString(8, false);
        scene = in.read(scene, 9, false);
        channel = in.readString(10, false);
        extra = in.readString(11, false);
    }
}
