// Stand-in for the WNS protocol struct QMF_LOG.WnsCmdReportLog (JCE, not served by any registry): the fields its
// callers read and write, tagged in declaration order.

package QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WnsCmdReportLog extends JceStruct {

    public int type;
    public int count;
    public ArrayList<LogInfo> logs;
    public byte[] payload;
    public String encodedPayload = "";
    public String platform = "";
    public String version = "";
    public String flavor = "";
    public int totalLength;
    public String extra = "";
    public long batchId;

    static ArrayList<LogInfo> cache_logs = new ArrayList<LogInfo>();
    static { cache_logs.add(new LogInfo()); }
    static byte[] cache_payload = new byte[] {0};

    public WnsCmdReportLog() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        out.write(count, 1);
        if (logs != null) {
            out.write(logs, 2);
        }
        if (payload != null) {
            out.write(payload, 3);
        }
        if (encodedPayload != null) {
            out.write(encodedPayload, 4);
        }
        if (platform != null) {
            out.write(platform, 5);
        }
        if (version != null) {
            out.write(version, 6);
        }
        if (flavor != null) {
            out.write(flavor, 7);
        }
        out.write(totalLength, 8);
        if (extra != null) {
            out.write(extra, 9);
        }
        out.write(batchId, 10);
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        count = in.read(count, 1, false);
        logs = (ArrayList<LogInfo>) in.read(cache_logs, 2, false);
        payload = in.read(cache_payload, 3, false);
        encodedPayload = in.readString(4, false);
        platform = in.readString(5, false);
        version = in.readString(6, false);
        flavor = in.readString(7, false);
        totalLength = in.read(totalLength, 8, false);
        extra = in.readString(9, false);
        batchId = in.read(batchId, 10, false);
    }
}
