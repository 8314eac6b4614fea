// Stand-in for the WNS protocol struct QMF_SERVICE.WnsCmdHandShakeRsp (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct {

    public ArrayList<WnsIpInfo> redirectIpList;
    public ArrayList<WnsIpInfo> ipList;
    public String clientinfo = "";
    public byte uprinciple;
    public byte crossOpr;

    static ArrayList<WnsIpInfo> cache_redirectIpList = new ArrayList<WnsIpInfo>();
    static { cache_redirectIpList.add(new WnsIpInfo()); }
    static ArrayList<WnsIpInfo> cache_ipList = new ArrayList<WnsIpInfo>();
    static { cache_ipList.add(new WnsIpInfo()); }

    public WnsCmdHandShakeRsp() {
    }

    public WnsCmdHandShakeRsp(ArrayList<WnsIpInfo> redirectIpList, ArrayList<WnsIpInfo> ipList, String clientinfo, byte uprinciple, byte crossOpr) {
        this.redirectIpList = redirectIpList;
        this.ipList = ipList;
        this.clientinfo = clientinfo;
        this.uprinciple = uprinciple;
        this.crossOpr = crossOpr;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (redirectIpList != null) {
            out.write(redirectIpList, 0);
        }
        if (ipList != null) {
            out.write(ipList, 1);
        }
        if (clientinfo != null) {
            out.write(clientinfo, 2);
        }
        out.write(uprinciple, 3);
        out.write(crossOpr, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        redirectIpList = (ArrayList<WnsIpInfo>) in.read(cache_redirectIpList, 0, false);
        ipList = (ArrayList<WnsIpInfo>) in.read(cache_ipList, 1, false);
        clientinfo = in.readString(2, false);
        uprinciple = in.read(uprinciple, 3, false);
        crossOpr = in.read(crossOpr, 4, false);
    }
}
