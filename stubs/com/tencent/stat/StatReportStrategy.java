// Stand-in for the MTA analytics SDK's StatReportStrategy (com.tencent.stat): when stats are sent.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT, APP_LAUNCH
}
