// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.ReportLogRequest (not served by any registry): a command asking the service to upload its log for a time range.
package com.tencent.wns.ipc.data;

import com.tencent.wns.ipc.RemoteRequest;

import java.util.HashMap;

public class ReportLogRequest extends RemoteRequest.CommandRequest {

    public ReportLogRequest() {
        data.putString("command", "report.log");
    }

    public void setDetail(String detail) {
        data.putString("detail", detail);
    }

    public void setTime(long time) {
        data.putLong("time", time);
    }

    public void setStartTime(long startTime) {
        data.putLong("startTime", startTime);
    }

    public void setExtra(HashMap extra) {
        data.putSerializable("extra", extra);
    }
}
